/*
 * Plain data holder filled by PluginManager.getPluginInfo from the account's plugin item: name,
 * description, logo address and install status.
 */
package unnamed;

/**
 * 插件的名称、图标和状态（1为已安装）
 */
public class PluginInfo {

    private String name;
    private String desc;
    private String logoUrl;
    /**
     * Copied from the item's install status; the manager does no translation of the value.
     */
    private int status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
