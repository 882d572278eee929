/*
 * Builds the user tab of the main screen: a header with the stored account's nickname, avatar,
 * email and an update badge, a vertical list of help, about and settings entries, and a
 * four-column grid of voice-assistant links. Each menu entry carries one of the MENU_ITEM ids, and
 * a tap passes that id to doMenuAction. doMenuAction either switches pages inside the host
 * MainActivity or launches SpeakerActivity with a language-specific web page. The header is read
 * from the user stored by MySpUtil and is refreshed when the fragment becomes visible and through
 * setAccount or resetUserProfile. onActivityCreated binds the views and the parent activity that
 * every other method relies on, so it must run before them.
 */
package com.sydanor.app.Fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Activity.SplashActivity;
import com.sydanor.app.Bean.UserBean;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.Global.Globals;
import com.sydanor.app.R;
import com.sydanor.app.Utils.MySpUtil;
import com.sydanor.app.Utils.ToastUtil;
import com.sydanor.app.Utils.Utils;
import com.sydanor.app.Utils.language.LocaleUt;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;

public class UserFragment extends BaseFragmentNew implements View.OnClickListener {

    /**
     * Ids stored on each menu item and matched in doMenuAction, so every value must stay distinct.
     * Only HELP, ABOUT and SETTINGS go into the list, and ALEXA, GOOGLE, TMALL, MI and BAIDU into
     * the grid. The remaining ids reach doMenuAction only through a direct call.
     */
    public static final int MENU_ITEM_MANAGET   = 0x100;
    public static final int MENU_ITEM_SHARE     = 0x101;
    public static final int MENU_ITEM_RATE      = 0x102;
    public static final int MENU_ITEM_HELP      = 0x103;
    public static final int MENU_ITEM_ABOUT     = 0x104;
    public static final int MENU_ITEM_UPGRADE   = 0x105;
    public static final int MENU_ITEM_SETTINGS  = 0x106;
    public static final int MENU_ITEM_ALEXA     = 0x107;
    public static final int MENU_ITEM_GOOGLE    = 0x108;
    public static final int MENU_ITEM_TMALL     = 0x109;
    public static final int MENU_ITEM_MI        = 0x10A;
    public static final int MENU_ITEM_BAIDU     = 0x10B;
    public static final int MENU_ITEM_JINGDONG  = 0x10C;
    public static final int MENU_ITEM_IFTTT     = 0x10D;

    /**
     * Nickname label, bound in initMenuHeader and rewritten by HandleFragmentVisible, setAccount,
     * resetUserProfile and the logout confirm.
     */
    private TextView account;

    /**
     * Badge view whose visibility follows the stored user's is_update flag.
     */
    private TextView tvSourceDian;

    /**
     * Host activity, cast once in onActivityCreated and used for tab switching, foreground checks
     * and the grid's layout manager.
     */
    private MainActivity parent;

    private CircleImageView profile;

    private TextView tvEmail;

    @Override protected int setContentView() {
        return R.layout.fragment_user;
    }

    /**
     * Re-reads the stored user each time the tab is shown, so a login or logout made on another
     * page shows up here. The label falls back to the login prompt whenever Utils.isLogin reports
     * no session.
     */
    @Override
    protected void HandleFragmentVisible(boolean isVisible) {
        if (isVisible) {
            UserBean user = MySpUtil.getUser(mActivity);
            account.setText(!Utils.isLogin(mActivity) ? mActivity.getString(R.string.click_login) : user.getNickname());
        }
    }

    @Override protected void OnLazyLoadOnlyOnce() {

    }

    /**
     * The cast requires the host to be MainActivity; any other host throws ClassCastException.
     * parent is assigned before initMenuView because that method passes parent to the grid's
     * layout manager.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        parent = (MainActivity) mActivity;
        parent.setTopbar("SydaNor");
        initMenuHeader();
        initMenuView();

    }

    /**
     * A null user only resets the label and leaves the badge as it was. For a non-null user,
     * is_update "1" hides the badge and any other value, including "0", shows it.
     */
    public void setAccount(UserBean user){
        account.setText(user == null ? mActivity.getString(R.string.click_login) : user.getNickname());
        if (user != null) {
            if ((user.getIs_update().equals("1"))){
                tvSourceDian.setVisibility(View.GONE);
            }else {
                tvSourceDian.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finds the header views and attaches this fragment as their click listener; onClick then
     * dispatches on the view id.
     */
    private void initMenuHeader() {
        UserBean user = MySpUtil.getUser(mActivity);
        account = mRootView.findViewById(R.id.account_label);
        account.setOnClickListener(this);
        account.setText(!Utils.isLogin(mActivity) ? mActivity.getString(R.string.click_login) : user.getNickname());
        tvSourceDian = mRootView.findViewById(R.id.tv_source_dian);
        // Unlike setAccount, only "0" makes the badge visible here. Any value other than "1" or
        // "0" leaves the visibility set by the layout.
        if (user != null) {
            if ((user.getIs_update().equals("1"))){
                tvSourceDian.setVisibility(View.GONE);
            }else if((user.getIs_update().equals("0"))){
                tvSourceDian.setVisibility(View.VISIBLE);
            }
        }
       profile =  mRootView.findViewById(R.id.user_profile);
        tvEmail =  mRootView.findViewById(R.id.tv_em);
        RelativeLayout rl_title =  mRootView.findViewById(R.id.rl_title);
        rl_title.setOnClickListener(this);
        profile.setOnClickListener(this);

        // Runs after profile and tvEmail are bound, because it writes into both.
        resetUserProfile();
    }


    /**
     * When logged in, loads the avatar URL through Glide into the circular view, using the default
     * header drawable both while loading and on error. When logged out, it only shows a login
     * toast and leaves the current views untouched.
     */
    public void resetUserProfile(){
        if(Utils.isLogin(mActivity)){
            UserBean user = MySpUtil.getUser(mActivity);
            account.setText(user.getNickname());
            RequestOptions requestOptions=new RequestOptions().placeholder(R.drawable.header)//图片加载出来前，显示的
                    .error(R.drawable.header);////图片加载失败后，显示的图片
            Glide.with(mActivity).load(user.getAvatar()).apply(requestOptions).into(profile);

            String em = user.getEmail();
            // A null or empty email is replaced by a prompt to complete the profile.
            if (em==null||em.equals("")){
                tvEmail.setText(mActivity.getString(R.string.Perfect_information));
            } else {
                tvEmail.setText(em);
            }
        }else {
            ToastUtil.showToast(mActivity,getString(R.string.tips_login_frist));
        }
    }

    /**
     * Both lists are built once from fixed items. Each item's Id is unboxed from Integer when it
     * is tapped and sent to doMenuAction, so menu and grid share one dispatch path.
     */
    private void initMenuView() {
        int iconColor = getResources().getColor(R.color.myGrayLight);

        RecyclerView mRvMenuList = mRootView.findViewById(R.id.menu_funcs);
        // Turning off nested scrolling lets these RecyclerViews scroll together with the enclosing
        // page instead of each holding the scroll.
        mRvMenuList.setNestedScrollingEnabled(false);
        RecyclerView mGridLinks = mRootView.findViewById(R.id.menu_links);
        mGridLinks.setNestedScrollingEnabled(false);

        List<BaseItemBean> listMenu = new ArrayList<>();
        List<BaseItemBean> listLinks = new ArrayList<>();
        listMenu.add(BaseItemBean.builder(mActivity).setId(MENU_ITEM_HELP).setColor(iconColor).setKey(R.string.help).setLogo(R.drawable.ic_help3).build());
        listMenu.add(BaseItemBean.builder(mActivity).setId(MENU_ITEM_ABOUT).setColor(iconColor).setKey(R.string.about).setLogo(R.drawable.ic_about3).build());
        listMenu.add(BaseItemBean.builder(mActivity).setId(MENU_ITEM_SETTINGS).setColor(iconColor).setKey(R.string.settings).setLogo(R.drawable.ic_settings3).build());

        listLinks.add(BaseItemBean.builder(mActivity).setId(MENU_ITEM_ALEXA).setColor(iconColor).setKey(R.string.alexa).setLogo(R.drawable.ic_alexa3).build());
        listLinks.add(BaseItemBean.builder(mActivity).setId(MENU_ITEM_GOOGLE).setColor(iconColor).setKey(R.string.google_assistance).setLogo(R.drawable.ic_assistant3).build());
        listLinks.add(BaseItemBean.builder(mActivity).setId(MENU_ITEM_TMALL).setColor(iconColor).setKey(R.string.tmall).setLogo(R.drawable.ic_tt3).build());
        listLinks.add(BaseItemBean.builder(mActivity).setId(MENU_ITEM_MI).setColor(iconColor).setKey(R.string.mi).setLogo(R.drawable.ic_mi3).build());
        listLinks.add(BaseItemBean.builder(mActivity).setId(MENU_ITEM_BAIDU).setColor(iconColor).setKey(R.string.baidu).setLogo(R.drawable.ic_baidu3).build());

        mRvMenuList.setAdapter(new MyBaseAdapter<BaseItemBean>(mActivity, R.layout.left_menu_list_item_new, listMenu, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean itemBean, int position) {
                holder.setImageView(R.id.menu_item_left_img, itemBean.Logo);
                holder.setTextView(R.id.menu_item_title, itemBean.Key);
                holder.setClickListener(R.id.layout_menu_item, v -> doMenuAction((Integer) itemBean.Id));
            }
        });

        mGridLinks.setAdapter(new MyBaseAdapter<BaseItemBean>(mActivity, R.layout.item_user_link, listLinks, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean itemBean, int position) {
                holder.setImageView(R.id.logo_key_logo, itemBean.Logo);
                holder.setTextView(R.id.logo_key_key, itemBean.Key);
                holder.setClickListener(R.id.item_logo_key_root, v -> doMenuAction((Integer) itemBean.Id));
            }
        });

        mRvMenuList.setLayoutManager(new LinearLayoutManager(mActivity));
        // Four columns, so the five link items lay out as four on the first row and one on the
        // second.
        mGridLinks.setLayoutManager(new GridLayoutManager(parent, 4));
    }

    /**
     * Decodes a Base64 string with default flags into bytes and then into a Drawable shown in the
     * given view. Any exception, such as from malformed Base64 or a null string, is caught and
     * printed, so the caller never sees a failure.
     */
    public void setUserProfile(ImageView left_profile, String profileBase64) {
        try {

            byte[] profile = android.util.Base64.decode(profileBase64.getBytes(), android.util.Base64.DEFAULT);
            ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(profile);
            Drawable drawable = Drawable.createFromStream(arrayInputStream, "image");
            left_profile.setImageDrawable(drawable);

            arrayInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Acts only when logged out, opening the "Login" page tagged "MainUser". A tap while
            // logged in does nothing.
            case R.id.account_label:
                if (!Utils.isLogin(mActivity)) {
                    Bundle bn = new Bundle();
                    bn.putString("pageTag", "MainUser");
                    gotoPage("Login", bn, PageAnim.slide);
                }
                break;
            case R.id.rl_title:
              // When logged in, asks the parent to set up its jump target and then switch tabs;
              // when logged out, only a toast appears.
              if (Utils.isLogin(mActivity)){
                  parent.initJump();
                  parent.setTabMain(true);
              }else {
                  ToastUtil.showToast(mActivity,getString(R.string.tips_login_frist));
              }


                break;
            case R.id.layout_menu_item_logout:
                if (!Utils.isLogin(mActivity)) {
                    Toast.makeText(mActivity, mActivity.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
                } else {
                    ShowLogout();
                }
                break;
        }
    }

    /**
     * The confirm dialog cannot be dismissed by touching outside it. Confirming deletes the
     * "keyUser" and "keyUserData" entries through MySpUtil, so Utils.isLogin-driven views show the
     * logged-out state on their next refresh, and the nickname label is reset at once.
     */
    public void ShowLogout() {
        ConfirmPopupView builder = new XPopup.Builder(mActivity).dismissOnTouchOutside(false).asConfirm(getString(R.string.logout_title), "", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                MySpUtil.removeItem(mActivity, "keyUser", "keyUserData");
                Toast.makeText(mActivity, getString(R.string.logout_ok), Toast.LENGTH_SHORT).show();
                account.setText(mActivity.getString(R.string.click_login));
            }
        }).bindLayout(R.layout.my_xpopup_confirm);
        builder.show();
    }

    /**
     * intent and bn are shared by the cases that launch SpeakerActivity. Those cases all wrap the
     * page index and URL in a Bundle stored under the extra key "bundle".
     */
    public void doMenuAction(int id) {
        Intent intent = null;
        Bundle bn = null;
        switch (id) {
            // Opens the in-fragment page first and then tells the parent to switch its main tab,
            // the same pair of steps used for Settings.
            case MENU_ITEM_ABOUT:
                gotoPage("About", null, PageAnim.slide);
               parent. setTabMain(true);
                break;

            case MENU_ITEM_SHARE:
                new XPopup.Builder(mActivity).dismissOnTouchOutside(false).asConfirm("", getString(R.string.share_social), new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                })
                        .setConfirmText("Facebook")
                        .setCancelText(mActivity.getString(R.string.wechat))
                        .bindLayout(R.layout.my_xpopup_confirm)
                        .show();
                break;

            case MENU_ITEM_UPGRADE:
                // Globals.UPGRADE_FROM_APP chooses between asking the upgrade server and opening
                // the store page directly.
                if (Globals.UPGRADE_FROM_APP) {
                    appUpgradeCheck();
                } else {
                    switchToAppStore();
                }
                break;
            case MENU_ITEM_RATE:
                switchToAppStore();
                break;
            case MENU_ITEM_SETTINGS:
                gotoPage("Setting", null, PageAnim.slide);
                parent. setTabMain(true);
                break;
            case MENU_ITEM_HELP:
                // The FAQ URL carries the current language and the stored user's token, so it
                // reads the stored user. For example, language "en" and token "abc" give the base
                // path followed by "?lang=en&token=abc". The base address without a query is
                // written into shared slot 22 of Constants.SPEAKER_URL, matching the speakerIndex
                // 22 passed below.
                String help = SplashActivity.HTTP_SERVER + "/web/app/faq";
                UserBean user = MySpUtil.getUser(mActivity);
                String url = help + "?lang=" + LocaleUt.getLanguage(mActivity) + "&token=" + user.getToken();
                Constants.SPEAKER_URL[22] = help;
                intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                bn = new Bundle();
                bn.putInt("speakerIndex", 22);
                bn.putString("url", url);
                intent.putExtra("bundle", bn);
                startActivity(intent);
                break;

            case MENU_ITEM_TMALL:
                String lang = LocaleUt.getLanguage(mActivity);
                String prefix = SplashActivity.HTTP_SERVER + "/static/doc/sound/";
                // Only "zh" and "es" have their own pages, and every other language falls back to
                // the English one; for example, "fr" loads link_tmall/en.html. The Mi, Baidu,
                // Google and Alexa cases repeat this pattern with their own folder names.
                String helpUrl = lang.equals("zh") ? prefix + "link_tmall/zh.html" : (lang.equals("es") ? prefix + "link_tmall/es.html" : prefix + "link_tmall/en.html");
                intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                bn = new Bundle();
                // Each link case sends its own index: 0 Alexa, 1 Google, 2 Tmall, 3 Mi, 4 Baidu.
                bn.putInt("speakerIndex", 2);
                bn.putString("url", helpUrl);
                intent.putExtra("bundle", bn);
                startActivity(intent);
                break;

            case MENU_ITEM_MI:
                String lang_m = LocaleUt.getLanguage(mActivity);
                String prefix_m = SplashActivity.HTTP_SERVER + "/static/doc/sound/";
                String helpUrl_m = lang_m.equals("zh") ? prefix_m + "link_mi/zh.html" : (lang_m.equals("es") ? prefix_m + "link_mi/es.html" : prefix_m + "link_mi/en.html");

                intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                bn = new Bundle();
                bn.putInt("speakerIndex", 3);
                bn.putString("url", helpUrl_m);
                intent.putExtra("bundle", bn);
                startActivity(intent);
                break;

            case MENU_ITEM_BAIDU:
                String lang_b = LocaleUt.getLanguage(mActivity);
                String prefix_b = SplashActivity.HTTP_SERVER + "/static/doc/sound/";
                String helpUrl_b = lang_b.equals("zh") ? prefix_b + "link_baidu/zh.html" : (lang_b.equals("es") ? prefix_b + "link_baidu/es.html" : prefix_b + "link_baidu/en.html");

                intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                bn = new Bundle();
                bn.putInt("speakerIndex", 4);
                bn.putString("url", helpUrl_b);
                intent.putExtra("bundle", bn);
                startActivity(intent);
                break;

            case MENU_ITEM_GOOGLE:
                String lang_g = LocaleUt.getLanguage(mActivity);
                String prefix_g = SplashActivity.HTTP_SERVER + "/static/doc/sound/";
                String helpUrl_g = lang_g.equals("zh") ? prefix_g + "link_google/zh.html" : (lang_g.equals("es") ? prefix_g + "link_google/es.html" : prefix_g + "link_google/en.html");

                intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                bn = new Bundle();
                bn.putInt("speakerIndex", 1);
                bn.putString("url", helpUrl_g);
                intent.putExtra("bundle", bn);
                startActivity(intent);
                break;

            case MENU_ITEM_ALEXA:
                String lang_a = LocaleUt.getLanguage(mActivity);
                String prefix_a = SplashActivity.HTTP_SERVER + "/static/doc/sound/";
                String helpUrl_a = lang_a.equals("zh") ? prefix_a + "link_alexa/zh.html" : (lang_a.equals("es") ? prefix_a + "link_alexa/es.html" : prefix_a + "link_alexa/en.html");

                intent = new Intent();
                intent.setClass(mActivity, SpeakerActivity.class);
                bn = new Bundle();
                bn.putInt("speakerIndex", 0);
                bn.putString("url", helpUrl_a);
                intent.putExtra("bundle", bn);
                startActivity(intent);
                break;

            case MENU_ITEM_JINGDONG:
                break;

            // Returning here ends the method exactly as break would, since nothing follows the
            // switch.
            case MENU_ITEM_IFTTT:
                Toast.makeText(mActivity, getString(R.string.no_data_now), Toast.LENGTH_SHORT).show();
                return;

            default:
                break;
        }
    }

    /**
     * Opens a fixed web address with ACTION_VIEW through the host activity. The system chooses
     * which installed app handles it.
     */
    public void switchToAppStore() {
        Uri marketUri = Uri.parse("http://app.hicloud.com/app/C100365477");
        Intent marketIntent = new Intent();
        marketIntent.setAction(Intent.ACTION_VIEW);
        marketIntent.setData(marketUri);
        mActivity.startActivity(marketIntent);
    }

    /**
     * Builds a new OkHttp client per check, whose pool keeps up to five idle connections for eight
     * minutes, and queues a GET to the upgrade endpoint. Both callbacks run on an OkHttp worker
     * thread, which is why toasts go through showToastInThread.
     */
    private void appUpgradeCheck() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectionPool(new ConnectionPool(5, 8, TimeUnit.MINUTES)).build();
        okHttpClient.newCall(new Request.Builder()
                .get()
                .url("https://upgrade.example/upgrade/android.php?app_type=android").build()
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // Failure toasts are shown only while the parent reports itself in the foreground.
                if(parent.isForeground(mActivity)) {
                    ToastUtil.showToastInThread(mActivity, getString(R.string.action_failed));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as one string. JSONObject.getString throws on a missing
                // "ver" or "url" key; that exception is caught below and only printed, so no toast
                // appears in that case.
                String bodyData = response.body().string();
                try {
                    JSONObject json = new JSONObject(bodyData);
                    String ver = json.getString("ver");
                    String url = json.getString("url");
                    if (ver != null) {
                        // The server version is compared against the fixed string "1.0.0". A true
                        // result opens the returned url with ACTION_VIEW, and a false one shows
                        // the already-latest toast while the parent is in the foreground.
                        boolean isUpgrade = Utils.canUpgradeFirmware(ver, "1.0.0");
                        if (isUpgrade) {
                            Uri marketUri = Uri.parse(url);
                            Intent marketIntent = new Intent();
                            marketIntent.setAction(Intent.ACTION_VIEW);
                            marketIntent.setData(marketUri);
                            mActivity.startActivity(marketIntent);
                        } else {
                            if (parent.isForeground(mActivity)) {
                                ToastUtil.showToastInThread(mActivity, getString(R.string.already_latest_app));
                            }
                        }
                    } else {
                        if (parent.isForeground(mActivity)) {
                            ToastUtil.showToastInThread(mActivity, getString(R.string.action_failed));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
