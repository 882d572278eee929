/*
 * Holds the display fields of one generic list item, filled through a Builder. The Builder takes
 * strings directly or as string resource ids, which it resolves with its context. Each setter
 * writes straight into a single instance, and build returns that same instance. Calling build
 * twice therefore gives the same object, and setter calls made after build still change it.
 */
package pers.julio.notepad.RecyclerView.Bean;

import android.content.Context;

/**
 * 通用列表项: 用 builder(Context) 创建, 字符串可直接给或给资源 id
 */
public class BaseItemBean {
    public Object Id;
    public int Type;
    public String Key;
    public String Value;
    public String Text;
    public int Logo;
    public int Color;
    /**
     * The Builder has no setter for State, so it stays 0 unless the field is assigned directly.
     */
    public int State;
    public boolean ShowState;
    public boolean Selected;

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private Context mContext;
        private BaseItemBean mItem = new BaseItemBean();

        /**
         * Private, so instances come only from BaseItemBean.builder.
         */
        private Builder(Context context) {
            mContext = context;
        }

        public Builder setId(Object id) {
            mItem.Id = id;
            return this;
        }

        public Builder setType(int type) {
            mItem.Type = type;
            return this;
        }

        public Builder setKey(String key) {
            mItem.Key = key;
            return this;
        }

        /**
         * Resolves the resource with the context passed to builder, in that context's current
         * language.
         */
        public Builder setKey(int resId) {
            return setKey(mContext.getString(resId));
        }

        public Builder setValue(String value) {
            mItem.Value = value;
            return this;
        }

        public Builder setText(String text) {
            mItem.Text = text;
            return this;
        }

        public Builder setText(int resId) {
            return setText(mContext.getString(resId));
        }

        public Builder setLogo(int logo) {
            mItem.Logo = logo;
            return this;
        }

        public Builder setColor(int color) {
            mItem.Color = color;
            return this;
        }

        public Builder setShowState(boolean showState) {
            mItem.ShowState = showState;
            return this;
        }

        public Builder setSelected(boolean selected) {
            mItem.Selected = selected;
            return this;
        }

        public BaseItemBean build() {
            return mItem;
        }
    }
}
