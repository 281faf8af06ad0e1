package com.alibaba.mobileim.model;

import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.xml.AccountType;
import com.alibaba.mobileim.xml.RegionType;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ContactDetailInfo
{
  private static final String UID_KEYWORD_ID = "uid";
  private static final String VOCATION_KEYWORD_ID = "vocation";
  private static final String ADDRESS_KEYWORD_ID = "address";
  private static final String AEPUSERID_KEYWORD_ID = "aepuserid";
  private static final String AGE_KEYWORD_ID = "age";
  private static final String BIRTHDAY_KEYWORD_ID = "birthday";
  private static final String BLOODTYPE_KEYWORD_ID = "bloodType";
  private static final String CAREER_KEYWORD_ID = "career";
  private static final String CITY_KEYWORD_ID = "city";
  private static final String COMPANY_KEYWORD_ID = "company";
  private static final String COMPANY_ADDRESS_KEYWORD_ID = "companyAddress";
  private static final String COMPANY_FAX_KEYWORD_ID = "companyFax";
  private static final String COMPANY_TEL_KEYWORD_ID = "companyTel";
  private static final String COMPANY_URL_KEYWORD_ID = "companyUrl";
  private static final String COMPANY_ZIP_KEYWORD_ID = "companyZip";
  private static final String CONSTELLATION_KEYWORD_ID = "constellation";
  private static final String COUNTRY_KEYWORD_ID = "country";
  private static final String DEPARTMENT_KEYWORD_ID = "department";
  private static final String EMAIL_KEYWORD_ID = "email";
  private static final String FINISHSCHOOL_KEYWORD_ID = "finishSchool";
  private static final String HOMEPAGE_KEYWORD_ID = "homePage";
  private static final String JOBTITLE_KEYWORD_ID = "jobtitle";
  private static final String MOBILE_KEYWORD_ID = "mobileno";
  private static final String NAME_KEYWORD_ID = "name";
  private static final String NICKNAME_KEYWORD_ID = "nickname";
  private static final String PHONE_KEYWORD_ID = "phoneno";
  private static final String PROVINCE_KEYWORD_ID = "province";
  private static final String SEX_KEYWORD_ID = "sex";
  private static final String SHENGXIAO_KEYWORD_ID = "shengXiao";
  private static final String SUBCITY_KEYWORD_ID = "subcity";
  private static final String ZIP_KEYWORD_ID = "zip";
  private static final String INTEREST_KEYWORD_ID = "interest";
  private static final String MOREINTEREST_KEYWORD_ID = "moreInterest";
  private static final String DUTY_KEYWORD_ID = "duty";
  private static final String MEMO_KEYWORD_ID = "memo";
  private static final String DEGREE_KEYWORD_ID = "degree";
  private static final String PURCHASE_KEYWORD_ID = "purchase";
  private static final String PERSONALITY_KEYWORD_ID = "personality";
  private static final String SALSE_KEYWORD_ID = "sales";
  private static final String CONTACTINFO_SHOWFLAG_KEYWORD_ID = "contactShowFlag";
  private static final String PERSONALSHOWFLAG_KEYWORD_ID = "personalShowFlag";
  private static final String COMPANYSHOWFLAG_KEYWORD_ID = "companyShowFlag";
  public String ContactInfo_AccountName;
  public String ContactInfo_ShowName;
  public String ContactInfo_Name;
  public String ContactInfo_Sex;
  public int ContactInfo_Liveness;
  public String ContactInfo_Phone;
  public String ContactInfo_Email;
  public String ContactInfo_Telephone;
  public String ContactInfo_Animal;
  public String ContactInfo_BloodType;
  public String ContactInfo_Birthday;
  public String ContactInfo_Constellation;
  public String ContactInfo_Job;
  public String ContactInfo_Company;
  public String ContactInfo_JobTitle;
  public String ContactInfo_JobDepartment;
  public String ContactInfo_JobMainBusiness;
  public String ContactInfo_JobTelephone;
  public String ContactInfo_JobFax;
  public String ContactInfo_JobEmail;
  public String ContactInfo_JobAddress;
  public String ContactInfo_JobPostCode;
  public String ContactInfo_JobWebAddress;
  public String ContactInfo_Country;
  public String ContactInfo_Province;
  public String ContactInfo_City;
  public String ContactInfo_School;
  public String ContactInfo_HomeAddress;
  public String ContactInfo_HomePostCode;
  public String ContactInfo_WebAddress;
  public String ContactInfo_Inetrest;
  public int mContactInfoShowFlag = 1;
  public int mWorkInfoShowFlag = 1;
  public static final int[] levelScores = { 0, 30, 80, 150, 240, 350, 480, 630, 
    800, 990, 1200, 1430, 1680, 1950, 2240, 2550, 2880, 6290, 7020, 7790, 8600, 
    9450, 10340, 11270, 12240, 13250, 14300, 15390, 16520, 17690, 18900, 20150, 
    21440, 33990, 36040, 38150, 40320, 42550, 44840, 47190, 49600, 52070, 54600, 
    57190, 59840, 62550, 65320, 68150, 71040, 98490, 102500, 106590, 110760, 
    115010, 119340, 123750, 128240, 132810, 137460, 142190, 147000, 151890, 
    156860, 161910 };
  static Map contactDetailInfos = new HashMap();

  public static ContactDetailInfo getContactDetailInfo(String uid)
  {
    if (uid == null)
      return null;
    return (ContactDetailInfo)contactDetailInfos.get(uid);
  }

  private int getLivenessLevel(int scores)
  {
    for (int i = 1; i < levelScores.length; i++) {
      if (scores < levelScores[i]) {
        return i;
      }
    }
    return 64;
  }

  public ContactDetailInfo(String uid, int liveness, String showname)
  {
    this.ContactInfo_AccountName = uid;
    this.ContactInfo_Liveness = liveness;
    this.ContactInfo_ShowName = showname;
  }

  public void increaseSet(ContactDetailInfo detailInfo)
  {
    if (this.ContactInfo_Liveness == 0)
      this.ContactInfo_Liveness = detailInfo.ContactInfo_Liveness;
    if (this.ContactInfo_ShowName == null)
      this.ContactInfo_ShowName = detailInfo.ContactInfo_ShowName;
  }

  public static CharSequence ParseLiveness(int liveness)
  {
    // one sun per 16 points, one moon per 4, one star per remaining point
    int sun = liveness / 16;
    int moon = liveness % 16 / 4;
    int star = liveness % 4;

    SpannableStringBuilder sb = new SpannableStringBuilder(AppManager.appContext.getString(R.string.ContactInfo_Liveness) + " :    ");
    int i;
    for (i = 0; i < sun; i++) {
      sb.append("S");
    }
    for (i = 0; i < moon; i++) {
      sb.append("M");
    }
    for (i = 0; i < star; i++) {
      sb.append("*");
    }
    for (i = 0; i < sb.length(); i++) {
      char c = sb.charAt(i);
      if (c == 'S') {
        sb.setSpan(new ImageSpan(AppManager.appContext, R.drawable.liveness_sun), i, i + 1, 33);
      }
      else if (c == 'M') {
        sb.setSpan(new ImageSpan(AppManager.appContext, R.drawable.liveness_moon), i, i + 1, 33);
      }
      else if (c == '*') {
        sb.setSpan(new ImageSpan(AppManager.appContext, R.drawable.liveness_star), i, i + 1, 33);
      }
    }

    return sb;
  }

  public List getShowInfos()
  {
    List ShowInfos = new LinkedList();
    ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_AccountName) + " :    " + ContactNode.getShowText(this.ContactInfo_AccountName));
    ShowInfos.add(ParseLiveness(this.ContactInfo_Liveness));
    if (this.ContactInfo_ShowName != null)
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_ShowName) + " :    " + this.ContactInfo_ShowName);
    else {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_ShowName) + " :    " + ContactNode.getShowText(this.ContactInfo_AccountName));
    }
    if (this.ContactInfo_Name != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Name) + " :       " + this.ContactInfo_Name);
    }

    boolean canShowUserInfo = false;
    AccountType at = null;
    boolean isSelf = false;
    if (AppManager.aliwwInstance != null) {
      at = AppManager.aliwwInstance.getmCurrentAccount().getContactType();
      isSelf = AppManager.aliwwInstance.getmCurrentAccount().contact.equals(this.ContactInfo_AccountName);
      canShowUserInfo = GroupModel.isFriendGroup(AppManager.aliwwInstance.ParseContactModel(this.ContactInfo_AccountName).groupId);
    }

    if (this.ContactInfo_Sex != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Sex) + " :       " + this.ContactInfo_Sex);
    }
    if (this.ContactInfo_Birthday != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Birthday) + " :       " + this.ContactInfo_Birthday);
    }
    if (this.ContactInfo_BloodType != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_BloodType) + " :       " + this.ContactInfo_BloodType);
    }
    if (this.ContactInfo_Animal != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Animal) + " :       " + this.ContactInfo_Animal);
    }
    if (this.ContactInfo_Constellation != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Constellation) + " :       " + this.ContactInfo_Constellation);
    }
    if (this.ContactInfo_Country != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Country) + " :       " + this.ContactInfo_Country);
    }
    if (this.ContactInfo_Province != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Province) + " :       " + this.ContactInfo_Province);
    }
    if (this.ContactInfo_City != null) {
      ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_City) + " :       " + this.ContactInfo_City);
    }

    if ((isSelf) || ((this.mContactInfoShowFlag != 1) && ((this.mContactInfoShowFlag != 2) || (canShowUserInfo))))
    {
      if ((at != null) && at.token.equals("cntaobao"))
      {
        if (this.ContactInfo_Phone != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Phone) + " :       " + this.ContactInfo_Phone);
        }
        if (this.ContactInfo_Telephone != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Telephone) + " :       " + this.ContactInfo_Telephone);
        }
        if (this.ContactInfo_Email != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Email) + " :       " + this.ContactInfo_Email);
        }
        if (this.ContactInfo_Job != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Job) + " :       " + this.ContactInfo_Job);
        }
        if (this.ContactInfo_School != null) ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_School) + " : " + this.ContactInfo_School);
        if (this.ContactInfo_WebAddress != null) ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_WebAddress) + " : " + this.ContactInfo_WebAddress);
      }
      else if ((at != null) && at.token.equals("cnalichn"))
      {
        if (this.ContactInfo_Phone != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Phone) + " :       " + this.ContactInfo_Phone);
        }
        if (this.ContactInfo_Telephone != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Telephone) + " :       " + this.ContactInfo_Telephone);
        }
        if (this.ContactInfo_Email != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Email) + " :       " + this.ContactInfo_Email);
        }
        if (this.ContactInfo_JobFax != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobFax) + " :       " + this.ContactInfo_JobFax);
      }
      else {
        if (this.ContactInfo_Phone != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Phone) + " :       " + this.ContactInfo_Phone);
        }
        if (this.ContactInfo_Telephone != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Telephone) + " :       " + this.ContactInfo_Telephone);
        }
        if (this.ContactInfo_Email != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Email) + " :       " + this.ContactInfo_Email);
        }
        if (this.ContactInfo_Job != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Job) + " :       " + this.ContactInfo_Job);
        }
        if (this.ContactInfo_HomePostCode != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_HomePostCode) + " : " + this.ContactInfo_HomePostCode);
        if (this.ContactInfo_HomeAddress != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_HomeAddress) + " : " + this.ContactInfo_HomeAddress);
        if (this.ContactInfo_School != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_School) + " : " + this.ContactInfo_School);
        if (this.ContactInfo_WebAddress != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_WebAddress) + " : " + this.ContactInfo_WebAddress);
      }
    }
    if ((isSelf) || ((this.mWorkInfoShowFlag != 1) && ((this.mWorkInfoShowFlag != 2) || (canShowUserInfo))))
    {
      if ((at != null) && at.token.equals("cnalichn"))
      {
        if (this.ContactInfo_JobDepartment != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobDepartment) + " : " + this.ContactInfo_JobDepartment);
        if (this.ContactInfo_JobTitle != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobTitle) + " : " + this.ContactInfo_JobTitle);
        if (this.ContactInfo_Company != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Company) + " :       " + this.ContactInfo_Company);
        if (this.ContactInfo_JobMainBusiness != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobMainBusiness) + " : " + this.ContactInfo_JobMainBusiness);
        if (this.ContactInfo_JobPostCode != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobPostCode) + " : " + this.ContactInfo_JobPostCode);
        if (this.ContactInfo_JobAddress != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobAddress) + " : " + this.ContactInfo_JobAddress);
        if (this.ContactInfo_JobWebAddress != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobWebAddress) + " : " + this.ContactInfo_JobWebAddress);
        }
      }
      else
      {
        if (this.ContactInfo_JobDepartment != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobDepartment) + " : " + this.ContactInfo_JobDepartment);
        if (this.ContactInfo_JobTitle != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobTitle) + " : " + this.ContactInfo_JobTitle);
        if (this.ContactInfo_Company != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_Company) + " :       " + this.ContactInfo_Company);
        if (this.ContactInfo_JobMainBusiness != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobMainBusiness) + " : " + this.ContactInfo_JobMainBusiness);
        if (this.ContactInfo_JobTelephone != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobTelephone) + " : " + this.ContactInfo_JobTelephone);
        if (this.ContactInfo_JobFax != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobFax) + " :       " + this.ContactInfo_JobFax);
        if (this.ContactInfo_JobEmail != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobEmail) + " : " + this.ContactInfo_JobEmail);
        if (this.ContactInfo_JobPostCode != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobPostCode) + " : " + this.ContactInfo_JobPostCode);
        if (this.ContactInfo_JobAddress != null)
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobAddress) + " : " + this.ContactInfo_JobAddress);
        if (this.ContactInfo_JobWebAddress != null) {
          ShowInfos.add(AppManager.appContext.getString(R.string.ContactInfo_JobWebAddress) + " : " + this.ContactInfo_JobWebAddress);
        }
      }
    }
    return ShowInfos;
  }

  public ContactDetailInfo(String buffer)
  {
    // the buffer holds alternating keys and values separated by the 0x01 character
    String[] paramValues = buffer.split("\u0001");
    Map ParamValuesMap = new HashMap(paramValues.length / 2 * 2);
    for (int i = 0; i < paramValues.length / 2 * 2; i += 2) {
      ParamValuesMap.put(paramValues[i], paramValues[(i + 1)]);
    }
    this.ContactInfo_AccountName = ((String)ParamValuesMap.get("uid"));
    this.ContactInfo_JobMainBusiness = ((String)ParamValuesMap.get("vocation"));
    if (this.ContactInfo_JobMainBusiness != null) {
      this.ContactInfo_JobMainBusiness = ((String)RegionType.vocationMap.get(this.ContactInfo_JobMainBusiness));
    }
    this.ContactInfo_HomeAddress = ((String)ParamValuesMap.get("address"));
    this.ContactInfo_Birthday = ((String)ParamValuesMap.get("birthday"));
    if ((this.ContactInfo_Birthday != null) && (this.ContactInfo_Birthday.length() >= 10)) {
      this.ContactInfo_Birthday = this.ContactInfo_Birthday.substring(0, 10);
    }
    this.ContactInfo_BloodType = ((String)ParamValuesMap.get("bloodType"));
    if (this.ContactInfo_BloodType != null) {
      this.ContactInfo_BloodType = ((String)RegionType.bloodTypeMap.get(this.ContactInfo_BloodType));
    }
    this.ContactInfo_Job = ((String)ParamValuesMap.get("career"));
    if (this.ContactInfo_Job != null) {
      this.ContactInfo_Job = ((String)RegionType.careerMap.get(this.ContactInfo_Job));
    }
    this.ContactInfo_City = ((String)ParamValuesMap.get("city"));
    if (this.ContactInfo_City != null) {
      this.ContactInfo_City = RegionType.getRegionName(this.ContactInfo_City);
    }
    this.ContactInfo_Company = ((String)ParamValuesMap.get("company"));
    this.ContactInfo_JobAddress = ((String)ParamValuesMap.get("companyAddress"));
    this.ContactInfo_JobFax = ((String)ParamValuesMap.get("companyFax"));
    this.ContactInfo_JobTelephone = ((String)ParamValuesMap.get("companyTel"));
    this.ContactInfo_JobWebAddress = ((String)ParamValuesMap.get("companyUrl"));
    this.ContactInfo_JobPostCode = ((String)ParamValuesMap.get("companyZip"));
    this.ContactInfo_Constellation = ((String)ParamValuesMap.get("constellation"));
    if (this.ContactInfo_Constellation != null) {
      this.ContactInfo_Constellation = ((String)RegionType.constellationMap.get(this.ContactInfo_Constellation));
    }
    this.ContactInfo_Country = ((String)ParamValuesMap.get("country"));
    if (this.ContactInfo_Country != null) {
      this.ContactInfo_Country = RegionType.getRegionName(this.ContactInfo_Country);
    }
    this.ContactInfo_JobDepartment = ((String)ParamValuesMap.get("department"));
    this.ContactInfo_Email = ((String)ParamValuesMap.get("email"));
    this.ContactInfo_School = ((String)ParamValuesMap.get("finishSchool"));
    this.ContactInfo_WebAddress = ((String)ParamValuesMap.get("homePage"));
    this.ContactInfo_JobTitle = ((String)ParamValuesMap.get("jobtitle"));
    this.ContactInfo_Phone = ((String)ParamValuesMap.get("mobileno"));
    this.ContactInfo_ShowName = ((String)ParamValuesMap.get("name"));
    this.ContactInfo_Name = ((String)ParamValuesMap.get("nickname"));
    this.ContactInfo_Telephone = ((String)ParamValuesMap.get("phoneno"));
    this.ContactInfo_Province = ((String)ParamValuesMap.get("province"));
    if (this.ContactInfo_Province != null)
      this.ContactInfo_Province = RegionType.getRegionName(this.ContactInfo_Province);
    this.ContactInfo_Sex = ((String)ParamValuesMap.get("sex"));
    if (this.ContactInfo_Sex != null)
      this.ContactInfo_Sex = ((String)RegionType.sexMap.get(this.ContactInfo_Sex));
    else {
      this.ContactInfo_Sex = ((String)RegionType.sexMap.get("0"));
    }
    this.ContactInfo_Animal = ((String)ParamValuesMap.get("shengXiao"));
    if (this.ContactInfo_Animal != null) {
      this.ContactInfo_Animal = ((String)RegionType.animalMap.get(this.ContactInfo_Animal));
    }
    this.ContactInfo_HomePostCode = ((String)ParamValuesMap.get("zip"));

    this.ContactInfo_Inetrest = ((String)ParamValuesMap.get("interest"));
    if (this.ContactInfo_Inetrest != null) {
      String[] tmp = this.ContactInfo_Inetrest.split(",");
      if (tmp.length > 0) {
        this.ContactInfo_Inetrest = ((String)RegionType.interestMap.get(tmp[0]));
        for (int i = 1; i < tmp.length; i++) {
          String t = (String)RegionType.interestMap.get(tmp[i]);
          if (t != null) this.ContactInfo_Inetrest = (this.ContactInfo_Inetrest == null ? t : this.ContactInfo_Inetrest + "," + t);
        }
      }
    }
    try
    {
      this.mContactInfoShowFlag = Integer.parseInt((String)ParamValuesMap.get("contactShowFlag"));
    }
    catch (Exception e)
    {
    }
    try
    {
      this.mWorkInfoShowFlag = Integer.parseInt((String)ParamValuesMap.get("companyShowFlag"));
    }
    catch (Exception e)
    {
    }
  }
}
