/*
 * Maps the numeric page-type codes 1 (view) and 2 (new) to enum constants, and all constants share
 * one placeholder image path.
 */
package kd.swc.hsbp.formplugin.web.file;

/**
 * 档案默认空页面类型：查看时的空页面显示提示文本，新增时的空页面显示卡片名称与新增入口
 */
public enum FileDefaultEmptyPageEnum {

    /** 查看 的空页面 */
    VIEW_DATA_PAGE_TYPE(1),

    /** 新增 的空页面 */
    NEW_DATA_PAGE_TYPE(2);

    private static final String IMAGE_URL = "/images/pc/emotion/pt_wsj_168_96.png";

    private final int pageType;

    FileDefaultEmptyPageEnum(int pageType) {
        this.pageType = pageType;
    }

    public int getPageType() {
        return pageType;
    }

    public String getImageUrl() {
        return IMAGE_URL;
    }

    /**
     * 按页面类型取枚举，未知类型返回 null
     */
    public static FileDefaultEmptyPageEnum getPageType(int pageType) {
        // Overloads the instance getter by taking a code and scanning both constants. An unknown
        // code such as 0 or 3 returns null, so callers must check the result.
        for (FileDefaultEmptyPageEnum value : values()) {
            if (value.pageType == pageType) {
                return value;
            }
        }
        return null;
    }
}
