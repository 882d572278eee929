/*
 * Shows the help center page. It sets the top bar title on creation and again each time the page
 * becomes visible, wires a feedback link and three help entries, and loads a fixed page into an
 * embedded WebView. The feedback link switches to the FeedBack page through gotoPage. Each help
 * entry writes a URL into its own slot of the shared Constants.SPEAKER_URL array, then starts
 * SpeakerActivity with that slot number as speakerIndex inside a "bundle" extra. A separate method
 * builds a typed topic list in a RecyclerView, whose item clicks are dispatched on the item type.
 */
package com.sydanor.app.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydanor.app.Activity.MainActivity;
import com.sydanor.app.Activity.SpeakerActivity;
import com.sydanor.app.Global.Constants;
import com.sydanor.app.R;
import com.sydanor.app.Utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import pers.julio.notepad.PageSwitcher.Base.BaseFragmentNew;
import pers.julio.notepad.PageSwitcher.Bean.PageAnim;
import pers.julio.notepad.RecyclerView.Base.BaseViewHolder;
import pers.julio.notepad.RecyclerView.Base.MyBaseAdapter;
import pers.julio.notepad.RecyclerView.Bean.BaseItemBean;

public class HelpFrag extends BaseFragmentNew implements View.OnClickListener {

    private MainActivity parent;
    @Override
    protected int setContentView() {
        return R.layout.fragment_help;
    }

    @Override
    protected void HandleFragmentVisible(boolean bVisible) {
        // Restores the title whenever the page comes back into view.
        if (bVisible) {
            parent.setTopbar(getString(R.string.Help_center), 0);
        }
    }

    @Override
    protected void OnLazyLoadOnlyOnce() {
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // parent must be set before the top bar calls here and in HandleFragmentVisible.
        parent = (MainActivity) mActivity;
        parent.setTopbar(getString(R.string.Help_center), 0);
        parent.setTabMain(false);


        initWebView();
    }

    /**
     * Registers the same four click targets as initWebView, then fills the topic list.
     */
    private void initRecyclerView() {
        mRootView.findViewById(R.id.tv_feedback_questions).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_help_app).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_help_sound).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_help_network).setOnClickListener(this);


        RecyclerView rv = mRootView.findViewById(R.id.rv_help_topic_list);
        rv.setLayoutManager(new LinearLayoutManager(parent));

        List<BaseItemBean> list = new ArrayList<>();
        list.add(BaseItemBean.builder(parent).setType(0).setText(R.string.faq).build());
        list.add(BaseItemBean.builder(parent).setType(1).setText("灯具照明").build());
        list.add(BaseItemBean.builder(parent).setType(2).setText("灯带控制器").build());
        list.add(BaseItemBean.builder(parent).setType(3).setText(R.string.plug).build());
        list.add(BaseItemBean.builder(parent).setType(4).setText("如何使用DoHomePro App").build());
        list.add(BaseItemBean.builder(parent).setType(5).setText("如何使用第三方平台").build());
        list.add(BaseItemBean.builder(parent).setType(6).setText("通用").build());
        // Type 7 carries a Value shown as the item's subtitle; there is no case for it in the
        // click switch, so tapping it does nothing.
        list.add(BaseItemBean.builder(parent).setType(7).setText("技术支持").setValue("info@dohome.app").build());

        rv.setAdapter(new MyBaseAdapter<BaseItemBean>(parent, R.layout.item_help, list, false) {
            @Override
            public void bindViewHolder(BaseViewHolder holder, BaseItemBean itemBean, int position) {
                holder.setTextView(R.id.tv_subtitle, itemBean.Value);
                holder.setTextView(R.id.item_help_title, itemBean.Text);

                holder.setClickListener(R.id.item_help_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 0 opens SpeakerActivity at slot 7; types 1 to 6 only show a toast.
                        switch (itemBean.Type) {
                            case 0:
                                Intent intent = new Intent();
                                intent.setClass(HelpFrag.this.parent, SpeakerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("speakerIndex", 7);
                                intent.putExtra("bundle", bundle);
                                HelpFrag.this.startActivity(intent);
                                break;

                            case 1:
                                ToastUtil.showToast(HelpFrag.this.parent,"灯具照明 说明");
                                break;

                            case 2:

                                ToastUtil.showToast(HelpFrag.this.parent,"灯带控制器 说明");
                                break;
                            case 3:

                                ToastUtil.showToast(HelpFrag.this.parent,"插座 说明");
                                break;

                            case 4:

                                ToastUtil.showToast(HelpFrag.this.parent,"如何使用DoHomePro");
                                break;

                            case 5:

                                ToastUtil.showToast(HelpFrag.this.parent,"如何使用第三方平台");
                                break;


                            case 6:

                                ToastUtil.showToast(HelpFrag.this.parent,"通用");
                                break;




                        }
                    }
                });

            }
        });
    }

    private void initWebView(){
        mRootView.findViewById(R.id.tv_feedback_questions).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_help_app).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_help_sound).setOnClickListener(this);
        mRootView.findViewById(R.id.ll_help_network).setOnClickListener(this);

        WebView wv = mRootView.findViewById(R.id.wv_webview);
        String url = "http://www.baidu.com";
        wv.loadUrl(url);

        // Loading the tapped link in the same view and returning true keeps navigation inside this
        // WebView instead of handing the link to another app.
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback_questions:
                // Switches pages inside the page switcher rather than starting a new activity.
                gotoPage("FeedBack", null, PageAnim.slide);
                break;

            case R.id.ll_help_app:

                // The slot is written before the activity starts, so slot 19 holds this page's URL
                // when SpeakerActivity is launched with speakerIndex 19.
                Constants.SPEAKER_URL[19] = "http://www.baidu.com";
                Intent intent1 = new Intent();
                intent1.setClass(mActivity, SpeakerActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("speakerIndex", 19);
                intent1.putExtra("bundle", bundle1);
                startActivity(intent1);

                break;
            case R.id.ll_help_sound:

                // Same pattern as the entry above, using slot 20.
                Constants.SPEAKER_URL[20] = "http://www.baidu.com";
                Intent intent2 = new Intent();
                intent2.setClass(mActivity, SpeakerActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("speakerIndex", 20);
                intent2.putExtra("bundle", bundle2);
                startActivity(intent2);
                break;
            case R.id.ll_help_network:

                // Same pattern again, using slot 21.
                Constants.SPEAKER_URL[21] = "http://www.baidu.com";
                Intent intent3 = new Intent();
                intent3.setClass(mActivity, SpeakerActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putInt("speakerIndex", 21);
                intent3.putExtra("bundle", bundle3);
                startActivity(intent3);
                break;
            default:break;
        }
    }
}
