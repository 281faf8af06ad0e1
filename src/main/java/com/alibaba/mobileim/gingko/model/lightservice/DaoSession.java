/*
 * Holds one working DAO per light-service entity, all sharing one database connection. The
 * constructor takes the per-DAO template configs that DaoMaster registered, clones each, gives the
 * clone an identity scope of the requested type, and builds the DAO on that clone with this
 * session as its owner. Each DAO is then registered under its entity class so generic session
 * calls can find it. Because the configs are cloned, each session has its own entity caches, and
 * clear empties them for this session only. The getters hand out the DAOs created once in the
 * constructor.
 */
package com.alibaba.mobileim.gingko.model.lightservice;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Session-own copies of the master's configs; each carries the identity scope its DAO caches
     * entities in, and clear reaches those scopes through these fields.
     */
    private final DaoConfig lsUserInfoDaoConfig;
    private final DaoConfig lsUserDaoConfig;
    private final DaoConfig lsKeyValueDaoConfig;
    private final DaoConfig lsActEnrollListDaoConfig;
    private final DaoConfig lsActInterestListDaoConfig;
    private final DaoConfig lsArtistFavorListDaoConfig;
    private final DaoConfig lserviceDaoConfig;
    private final DaoConfig lsregisterDaoConfig;
    private final DaoConfig lsstudentinfoDaoConfig;
    private final DaoConfig lsActivityListOfServantDaoConfig;
    private final DaoConfig lsMyInterestedActivityListDaoConfig;
    private final DaoConfig lsFansListOfServantDaoConfig;
    private final DaoConfig lsProvinceCityDistrictInfoDaoConfig;
    private final DaoConfig lsorderDaoConfig;
    private final DaoConfig lsfeedbackDaoConfig;
    private final DaoConfig lsUnSentFeedbackDaoConfig;
    private final DaoConfig lsCardlistDaoConfig;
    private final DaoConfig lsActDetailDaoConfig;
    private final DaoConfig lsBuyListDaoConfig;
    private final DaoConfig lsBuyerProfileDaoConfig;
    private final DaoConfig lsActQuestionsDaoConfig;

    /**
     * Assigned once in the constructor and never replaced, so every getter call returns the same
     * DAO instance for the life of the session.
     */
    private final LsUserInfoDao lsUserInfoDao;
    private final LsUserDao lsUserDao;
    private final LsKeyValueDao lsKeyValueDao;
    private final LsActEnrollListDao lsActEnrollListDao;
    private final LsActInterestListDao lsActInterestListDao;
    private final LsArtistFavorListDao lsArtistFavorListDao;
    private final LserviceDao lserviceDao;
    private final LsregisterDao lsregisterDao;
    private final LsstudentinfoDao lsstudentinfoDao;
    private final lsActivityListOfServantDao lsActivityListOfServantDao;
    private final lsMyInterestedActivityListDao lsMyInterestedActivityListDao;
    private final lsFansListOfServantDao lsFansListOfServantDao;
    private final lsProvinceCityDistrictInfoDao lsProvinceCityDistrictInfoDao;
    private final LsorderDao lsorderDao;
    private final LsfeedbackDao lsfeedbackDao;
    private final LsUnSentFeedbackDao lsUnSentFeedbackDao;
    private final LsCardlistDao lsCardlistDao;
    private final LsActDetailDao lsActDetailDao;
    private final LsBuyListDao lsBuyListDao;
    private final LsBuyerProfileDao lsBuyerProfileDao;
    private final LsActQuestionsDao lsActQuestionsDao;

    /**
     * daoConfigMap must hold an entry for every DAO class looked up below, as DaoMaster's
     * constructor provides; only clones of its configs are changed here.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        // The base session keeps this connection and the entity-to-DAO registry that the
        // registerDao calls below fill.
        super(db);

        // Cloning keeps the identity scope set on the next line out of the shared template, so
        // sessions made from the same DaoMaster do not share cached entities.
        lsUserInfoDaoConfig = daoConfigMap.get(LsUserInfoDao.class).clone();
        // With IdentityScopeType.Session this sets up a cache keyed by primary key, so repeated
        // loads of the same row in this session return one object.
        lsUserInfoDaoConfig.initIdentityScope(type);

        lsUserDaoConfig = daoConfigMap.get(LsUserDao.class).clone();
        lsUserDaoConfig.initIdentityScope(type);

        lsKeyValueDaoConfig = daoConfigMap.get(LsKeyValueDao.class).clone();
        lsKeyValueDaoConfig.initIdentityScope(type);

        lsActEnrollListDaoConfig = daoConfigMap.get(LsActEnrollListDao.class).clone();
        lsActEnrollListDaoConfig.initIdentityScope(type);

        lsActInterestListDaoConfig = daoConfigMap.get(LsActInterestListDao.class).clone();
        lsActInterestListDaoConfig.initIdentityScope(type);

        lsArtistFavorListDaoConfig = daoConfigMap.get(LsArtistFavorListDao.class).clone();
        lsArtistFavorListDaoConfig.initIdentityScope(type);

        lserviceDaoConfig = daoConfigMap.get(LserviceDao.class).clone();
        lserviceDaoConfig.initIdentityScope(type);

        lsregisterDaoConfig = daoConfigMap.get(LsregisterDao.class).clone();
        lsregisterDaoConfig.initIdentityScope(type);

        lsstudentinfoDaoConfig = daoConfigMap.get(LsstudentinfoDao.class).clone();
        lsstudentinfoDaoConfig.initIdentityScope(type);

        // The lower-case DAO and entity class names used here are the actual class names and must
        // be written exactly so.
        lsActivityListOfServantDaoConfig = daoConfigMap.get(lsActivityListOfServantDao.class).clone();
        lsActivityListOfServantDaoConfig.initIdentityScope(type);

        lsMyInterestedActivityListDaoConfig = daoConfigMap.get(lsMyInterestedActivityListDao.class).clone();
        lsMyInterestedActivityListDaoConfig.initIdentityScope(type);

        lsFansListOfServantDaoConfig = daoConfigMap.get(lsFansListOfServantDao.class).clone();
        lsFansListOfServantDaoConfig.initIdentityScope(type);

        lsProvinceCityDistrictInfoDaoConfig = daoConfigMap.get(lsProvinceCityDistrictInfoDao.class).clone();
        lsProvinceCityDistrictInfoDaoConfig.initIdentityScope(type);

        lsorderDaoConfig = daoConfigMap.get(LsorderDao.class).clone();
        lsorderDaoConfig.initIdentityScope(type);

        lsfeedbackDaoConfig = daoConfigMap.get(LsfeedbackDao.class).clone();
        lsfeedbackDaoConfig.initIdentityScope(type);

        lsUnSentFeedbackDaoConfig = daoConfigMap.get(LsUnSentFeedbackDao.class).clone();
        lsUnSentFeedbackDaoConfig.initIdentityScope(type);
        
        lsCardlistDaoConfig = daoConfigMap.get(LsCardlistDao.class).clone();
        lsCardlistDaoConfig.initIdentityScope(type);

        lsActDetailDaoConfig = daoConfigMap.get(LsActDetailDao.class).clone();
        lsActDetailDaoConfig.initIdentityScope(type);
        
        lsBuyListDaoConfig = daoConfigMap.get(LsBuyListDao.class).clone();
        lsBuyListDaoConfig.initIdentityScope(type);
        
        lsBuyerProfileDaoConfig = daoConfigMap.get(LsBuyerProfileDao.class).clone();
        lsBuyerProfileDaoConfig.initIdentityScope(type);
        
        lsActQuestionsDaoConfig = daoConfigMap.get(LsActQuestionsDao.class).clone();
        lsActQuestionsDaoConfig.initIdentityScope(type);
        
        // DAOs are built only after all configs are ready; each gets its cloned config and this
        // session, so it reads and writes through the session's connection and cache.
        lsUserInfoDao = new LsUserInfoDao(lsUserInfoDaoConfig, this);
        lsUserDao = new LsUserDao(lsUserDaoConfig, this);
        lsKeyValueDao = new LsKeyValueDao(lsKeyValueDaoConfig, this);
        lsActEnrollListDao = new LsActEnrollListDao(lsActEnrollListDaoConfig, this);
        lsActInterestListDao = new LsActInterestListDao(lsActInterestListDaoConfig, this);
        lsArtistFavorListDao = new LsArtistFavorListDao(lsArtistFavorListDaoConfig, this);
        lserviceDao = new LserviceDao(lserviceDaoConfig, this);
        lsregisterDao = new LsregisterDao(lsregisterDaoConfig, this);
        lsstudentinfoDao = new LsstudentinfoDao(lsstudentinfoDaoConfig, this);
        lsActivityListOfServantDao = new lsActivityListOfServantDao(lsActivityListOfServantDaoConfig, this);
        lsMyInterestedActivityListDao = new lsMyInterestedActivityListDao(lsMyInterestedActivityListDaoConfig, this);
        lsFansListOfServantDao = new lsFansListOfServantDao(lsFansListOfServantDaoConfig, this);
        lsProvinceCityDistrictInfoDao = new lsProvinceCityDistrictInfoDao(lsProvinceCityDistrictInfoDaoConfig, this);
        lsorderDao = new LsorderDao(lsorderDaoConfig, this);
        lsfeedbackDao = new LsfeedbackDao(lsfeedbackDaoConfig, this);
        lsUnSentFeedbackDao = new LsUnSentFeedbackDao(lsUnSentFeedbackDaoConfig, this);
        lsCardlistDao = new LsCardlistDao(lsCardlistDaoConfig, this);
        lsActDetailDao = new LsActDetailDao(lsActDetailDaoConfig, this);
        lsBuyListDao = new LsBuyListDao(lsBuyListDaoConfig, this);
        lsBuyerProfileDao = new LsBuyerProfileDao(lsBuyerProfileDaoConfig, this);
        lsActQuestionsDao = new LsActQuestionsDao(lsActQuestionsDaoConfig, this);
        // Maps each entity class to its DAO, letting generic calls on the session such as
        // insert(entity) or load(Class, key) pick the right DAO; an entity class not registered
        // here cannot be handled that way.
        registerDao(LsUserInfo.class, lsUserInfoDao);
        registerDao(LsUser.class, lsUserDao);
        registerDao(LsKeyValue.class, lsKeyValueDao);
        registerDao(LsActEnrollList.class, lsActEnrollListDao);
        registerDao(LsActInterestList.class, lsActInterestListDao);
        registerDao(LsArtistFavorList.class, lsArtistFavorListDao);
        registerDao(Lservice.class, lserviceDao);
        registerDao(Lsregister.class, lsregisterDao);
        registerDao(Lsstudentinfo.class, lsstudentinfoDao);
        registerDao(lsActivityListOfServant.class, lsActivityListOfServantDao);
        registerDao(lsMyInterestedActivityList.class, lsMyInterestedActivityListDao);
        registerDao(lsFansListOfServant.class, lsFansListOfServantDao);
        registerDao(lsProvinceCityDistrictInfo.class, lsProvinceCityDistrictInfoDao);
        registerDao(Lsorder.class, lsorderDao);
        registerDao(Lsfeedback.class, lsfeedbackDao);
        registerDao(LsUnSentFeedback.class, lsUnSentFeedbackDao);
        registerDao(LsCardlist.class, lsCardlistDao);
        registerDao(LsActDetail.class, lsActDetailDao);
        registerDao(LsBuyList.class, lsBuyListDao);
        registerDao(LsBuyerProfile.class, lsBuyerProfileDao);
        registerDao(LsActQuestions.class, lsActQuestionsDao);
    }
    
    /**
     * Empties the entity cache of every DAO in this session, so later loads read rows from the
     * database again instead of returning objects kept from earlier queries; stored data is not
     * touched.
     */
    public void clear() {
        lsUserInfoDaoConfig.getIdentityScope().clear();
        lsUserDaoConfig.getIdentityScope().clear();
        lsKeyValueDaoConfig.getIdentityScope().clear();
        lsActEnrollListDaoConfig.getIdentityScope().clear();
        lsActInterestListDaoConfig.getIdentityScope().clear();
        lsArtistFavorListDaoConfig.getIdentityScope().clear();
        lserviceDaoConfig.getIdentityScope().clear();
        lsregisterDaoConfig.getIdentityScope().clear();
        lsstudentinfoDaoConfig.getIdentityScope().clear();
        lsActivityListOfServantDaoConfig.getIdentityScope().clear();
        lsMyInterestedActivityListDaoConfig.getIdentityScope().clear();
        lsFansListOfServantDaoConfig.getIdentityScope().clear();
        lsProvinceCityDistrictInfoDaoConfig.getIdentityScope().clear();
        lsorderDaoConfig.getIdentityScope().clear();
        lsfeedbackDaoConfig.getIdentityScope().clear();
        lsUnSentFeedbackDaoConfig.getIdentityScope().clear();
        lsCardlistDaoConfig.getIdentityScope().clear();
        lsActDetailDaoConfig.getIdentityScope().clear();
        lsBuyListDaoConfig.getIdentityScope().clear();
        lsBuyerProfileDaoConfig.getIdentityScope().clear();
        lsActQuestionsDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the DAO built in the constructor; the getters below all follow this pattern and
     * never create a new DAO.
     */
    public LsUserInfoDao getLsUserInfoDao() {
        return lsUserInfoDao;
    }

    public LsUserDao getLsUserDao() {
        return lsUserDao;
    }

    public LsKeyValueDao getLsKeyValueDao() {
        return lsKeyValueDao;
    }

    public LsActEnrollListDao getLsActEnrollListDao() {
        return lsActEnrollListDao;
    }

    public LsActInterestListDao getLsActInterestListDao() {
        return lsActInterestListDao;
    }

    public LsArtistFavorListDao getLsArtistFavorListDao() {
        return lsArtistFavorListDao;
    }

    public LserviceDao getLserviceDao() {
        return lserviceDao;
    }

    public LsregisterDao getLsregisterDao() {
        return lsregisterDao;
    }

    public LsstudentinfoDao getLsstudentinfoDao() {
        return lsstudentinfoDao;
    }

    /**
     * The return type is the lower-case-named DAO class itself, while the getter name is
     * capitalized.
     */
    public lsActivityListOfServantDao getLsActivityListOfServantDao() {
        return lsActivityListOfServantDao;
    }

    public lsMyInterestedActivityListDao getLsMyInterestedActivityListDao() {
        return lsMyInterestedActivityListDao;
    }

    public lsFansListOfServantDao getLsFansListOfServantDao() {
        return lsFansListOfServantDao;
    }

    public lsProvinceCityDistrictInfoDao getLsProvinceCityDistrictInfoDao() {
        return lsProvinceCityDistrictInfoDao;
    }

    public LsorderDao getLsorderDao() {
        return lsorderDao;
    }

    public LsfeedbackDao getLsfeedbackDao() {
        return lsfeedbackDao;
    }

    public LsUnSentFeedbackDao getLsUnSentFeedbackDao() {
        return lsUnSentFeedbackDao;
    }

    /**
     * Like the others, returns the single LsCardlistDao created for this session.
     */
    public LsCardlistDao getLsCardlistDao(){
    	return lsCardlistDao;
    }

    public LsActDetailDao getLsActDetailDao() {
        return lsActDetailDao;
    }
    
    public LsBuyListDao getLsBuyListDao() {
        return lsBuyListDao;
    }

    public LsBuyerProfileDao getLsBuyerProfileDao() {
        return lsBuyerProfileDao;
    }

    /**
     * Last DAO in each list; a new entity would need its own config field, DAO field, clone and
     * construction, registration, clear call and getter like this one.
     */
    public LsActQuestionsDao getLsActQuestionsDao() {
        return lsActQuestionsDao;
    }


}
