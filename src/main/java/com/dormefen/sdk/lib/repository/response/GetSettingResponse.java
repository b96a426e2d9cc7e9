/*
 * Final response whose payload d carries a title, a URL, an audit URL and two int flags named for
 * logo and audit. It extends BaseResponse, and the class cannot be subclassed.
 */
package com.dormefen.sdk.lib.repository.response;

import java.io.Serializable;

/**
 * description:获取设置数据response，该数据对应data部分
 */

public final class GetSettingResponse extends BaseResponse {

    private SettingEntity d;

    public SettingEntity getD() {
        return d;
    }

    public void setD(SettingEntity d) {
        this.d = d;
    }

    /**
     * Static nested and Serializable, so it can be built and serialized without a
     * GetSettingResponse; its two int flags stay 0 until set.
     */
    public static class SettingEntity implements Serializable {
        private String title;
        private String url;
        private int is_need_logo;
        private int is_need_audit;
        private String audit_url;

        public int getIs_need_logo() {
            return is_need_logo;
        }

        public void setIs_need_logo(int is_need_logo) {
            this.is_need_logo = is_need_logo;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getIs_need_audit() {
            return is_need_audit;
        }

        public void setIs_need_audit(int is_need_audit) {
            this.is_need_audit = is_need_audit;
        }

        public String getAudit_url() {
            return audit_url;
        }

        public void setAudit_url(String audit_url) {
            this.audit_url = audit_url;
        }
    }
}
