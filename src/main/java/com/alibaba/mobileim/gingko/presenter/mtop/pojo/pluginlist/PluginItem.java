package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import java.util.HashMap;
import java.util.Map;

/**
 * One plugin entry of a PluginList. Every field, including flags, positions and versions, is held
 * as text and is null when not set, so callers parse or compare strings themselves.
 */
public class PluginItem {

    /**
     * Flags such as abandoned, canUninstall and installed are strings, not booleans: a check must
     * compare text and treat null as unset.
     */
    private String abandoned;
    private String belongType;
    private String canUninstall;
    private String clickParam;
    private String clickType;
    private String descr;
    private String gmtCreate;
    private String gmtModify;
    private String grade;
    /**
     * The id is text, while InstallPluginBiz takes a long pluginId, so it must be converted first;
     * Long.parseLong throws on null or non-numeric text.
     */
    private String id;
    private String pluginType;
    private String installed;
    private String localPluginId;
    private String logoBig;
    private String logoSmall;
    /**
     * Positions and versions are text; compared as strings, "10" sorts before "9", so convert them
     * to numbers before ordering or range checks.
     */
    private String mainTabPosition;
    private String pluginMaxVersion;
    private String pluginMinVersion;
    private String positionIndex;
    private String registerType;
    private String settings;
    private String logoMsg;
    private String shouldAutoLogin;
    private String supportType;
    private String taoWorldPosition;
    private String title;
    private String type;
    /**
     * Created up front so setAdditionalProperty never writes into a null map. The map is not part
     * of toString.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The abandoned
     */
    public String getAbandoned() {
        return abandoned;
    }

    /**
     *
     * @param abandoned The abandoned
     */
    public void setAbandoned(String abandoned) {
        this.abandoned = abandoned;
    }

    /**
     *
     * @return The belongType
     */
    public String getBelongType() {
        return belongType;
    }

    /**
     *
     * @param belongType The belongType
     */
    public void setBelongType(String belongType) {
        this.belongType = belongType;
    }

    /**
     *
     * @return The canUninstall
     */
    public String getCanUninstall() {
        return canUninstall;
    }

    /**
     *
     * @param canUninstall The canUninstall
     */
    public void setCanUninstall(String canUninstall) {
        this.canUninstall = canUninstall;
    }

    /**
     *
     * @return The clickParam
     */
    public String getClickParam() {
        return clickParam;
    }

    /**
     *
     * @param clickParam The clickParam
     */
    public void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    /**
     *
     * @return The clickType
     */
    public String getClickType() {
        return clickType;
    }

    /**
     *
     * @param clickType The clickType
     */
    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    /**
     *
     * @return The descr
     */
    public String getDescr() {
        return descr;
    }

    /**
     *
     * @param descr The descr
     */
    public void setDescr(String descr) {
        this.descr = descr;
    }

    /**
     *
     * @return The gmtCreate
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    /**
     *
     * @param gmtCreate The gmtCreate
     */
    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     *
     * @return The gmtModify
     */
    public String getGmtModify() {
        return gmtModify;
    }

    /**
     *
     * @param gmtModify The gmtModify
     */
    public void setGmtModify(String gmtModify) {
        this.gmtModify = gmtModify;
    }

    /**
     *
     * @return The grade
     */
    public String getGrade() {
        return grade;
    }

    /**
     *
     * @param grade The grade
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     *
     * @return The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     *
     * @return The pluginType
     */
    public String getPluginType() {
        return pluginType;
    }

    /**
     *
     * @param pluginType The pluginType
     */
    public void setPluginType(String pluginType) {
        this.pluginType = pluginType;
    }

    /**
     *
     * @return The installed
     */
    public String getInstalled() {
        return installed;
    }

    /**
     *
     * @param installed The installed
     */
    public void setInstalled(String installed) {
        this.installed = installed;
    }
    /**
     *
     * @return The localPluginId
     */
    public String getLocalPluginId() {
        return localPluginId;
    }

    /**
     *
     * @param localPluginId The localPluginId
     */
    public void setLocalPluginId(String localPluginId) {
        this.localPluginId = localPluginId;
    }

    /**
     *
     * @return The logoBig
     */
    public String getLogoBig() {
        return logoBig;
    }

    /**
     *
     * @param logoBig The logoBig
     */
    public void setLogoBig(String logoBig) {
        this.logoBig = logoBig;
    }

    /**
     *
     * @return The logoSmall
     */
    public String getLogoSmall() {
        return logoSmall;
    }

    /**
     *
     * @param logoSmall The logoSmall
     */
    public void setLogoSmall(String logoSmall) {
        this.logoSmall = logoSmall;
    }

    /**
     *
     * @return The mainTabPosition
     */
    public String getMainTabPosition() {
        return mainTabPosition;
    }

    /**
     *
     * @param mainTabPosition The mainTabPosition
     */
    public void setMainTabPosition(String mainTabPosition) {
        this.mainTabPosition = mainTabPosition;
    }

    /**
     *
     * @return The pluginMaxVersion
     */
    public String getPluginMaxVersion() {
        return pluginMaxVersion;
    }

    /**
     *
     * @param pluginMaxVersion The pluginMaxVersion
     */
    public void setPluginMaxVersion(String pluginMaxVersion) {
        this.pluginMaxVersion = pluginMaxVersion;
    }

    /**
     *
     * @return The pluginMinVersion
     */
    public String getPluginMinVersion() {
        return pluginMinVersion;
    }

    /**
     *
     * @param pluginMinVersion The pluginMinVersion
     */
    public void setPluginMinVersion(String pluginMinVersion) {
        this.pluginMinVersion = pluginMinVersion;
    }

    /**
     *
     * @return The positionIndex
     */
    public String getPositionIndex() {
        return positionIndex;
    }

    /**
     *
     * @param positionIndex The positionIndex
     */
    public void setPositionIndex(String positionIndex) {
        this.positionIndex = positionIndex;
    }

    /**
     *
     * @return The registerType
     */
    public String getRegisterType() {
        return registerType;
    }

    /**
     *
     * @param registerType The registerType
     */
    public void setRegisterType(String registerType) {
        this.registerType = registerType;
    }

    /**
     *
     * @return The settings
     */
    public String getSettings() {
        return settings;
    }

    /**
     *
     * @param settings The settings
     */
    public void setSettings(String settings) {
        this.settings = settings;
    }

    /**
     *
     * @return The logoMsg
     */
    public String getLogoMsg() {
        return logoMsg;
    }

    /**
     *
     * @param logoMsg The logoMsg
     */
    public void setLogoMsg(String logoMsg) {
        this.logoMsg = logoMsg;
    }

    /**
     *
     * @return The shouldAutoLogin
     */
    public String getShouldAutoLogin() {
        return shouldAutoLogin;
    }

    /**
     *
     * @param shouldAutoLogin The shouldAutoLogin
     */
    public void setShouldAutoLogin(String shouldAutoLogin) {
        this.shouldAutoLogin = shouldAutoLogin;
    }

    /**
     *
     * @return The supportType
     */
    public String getSupportType() {
        return supportType;
    }

    /**
     *
     * @param supportType The supportType
     */
    public void setSupportType(String supportType) {
        this.supportType = supportType;
    }


    /**
     *
     * @return The taoWorldPosition
     */
    public String getTaoWorldPosition() {
        return taoWorldPosition;
    }

    /**
     *
     * @param taoWorldPosition The taoWorldPosition
     */
    public void setTaoWorldPosition(String taoWorldPosition) {
        this.taoWorldPosition = taoWorldPosition;
    }

    /**
     *
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     *
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     *
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     *
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the live map, not a copy; changes made by callers show up in this item.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Replaces any earlier value under the same name; HashMap also accepts a null name or value.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public String toString() {
        // Leaves out logoBig, logoSmall, registerType, logoMsg, shouldAutoLogin, supportType,
        // taoWorldPosition and the additional properties; unset fields print as null.
        return "PluginItem{" +
                "abandoned='" + abandoned + '\'' +
                ", belongType='" + belongType + '\'' +
                ", canUninstall='" + canUninstall + '\'' +
                ", clickParam='" + clickParam + '\'' +
                ", clickType='" + clickType + '\'' +
                ", descr='" + descr + '\'' +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", gmtModify='" + gmtModify + '\'' +
                ", grade='" + grade + '\'' +
                ", id='" + id + '\'' +
                ", pluginType='" + pluginType + '\'' +
                ", installed='" + installed + '\'' +
                ", localPluginId='" + localPluginId + '\'' +
                ", mainTabPosition='" + mainTabPosition + '\'' +
                ", pluginMaxVersion='" + pluginMaxVersion + '\'' +
                ", pluginMinVersion='" + pluginMinVersion + '\'' +
                ", positionIndex='" + positionIndex + '\'' +
                ", settings='" + settings + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
