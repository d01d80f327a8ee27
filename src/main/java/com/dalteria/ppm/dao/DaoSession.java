/*
 * Creates one PoleDao and one ParkingDao per session from the master's configs. It registers them
 * by entity class so the generic session methods can find the DAO for an object.
 */
package com.dalteria.ppm.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** Holds the DAOs of one session; see {@link DaoMaster}. */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig poleDaoConfig;
    private final DaoConfig parkingDaoConfig;

    private final PoleDao poleDao;
    private final ParkingDao parkingDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope. Sharing the master's config would let
        // sessions share cached entities.
        poleDaoConfig = daoConfigMap.get(PoleDao.class).clone();
        poleDaoConfig.initIdentityScope(type);

        parkingDaoConfig = daoConfigMap.get(ParkingDao.class).clone();
        parkingDaoConfig.initIdentityScope(type);

        poleDao = new PoleDao(poleDaoConfig, this);
        parkingDao = new ParkingDao(parkingDaoConfig, this);

        registerDao(Pole.class, poleDao);
        registerDao(Parking.class, parkingDao);
    }

    public PoleDao getPoleDao() {
        return poleDao;
    }

    public ParkingDao getParkingDao() {
        return parkingDao;
    }
}
