/*
 * Opens and manages the SDK's SQLite database through OrmLite, with four tables for locations,
 * activations, activation rules and events. get() lazily creates one shared helper and records the
 * calling thread, and each get() must be paired with release() from that same thread. close() on
 * the shared helper blocks until every recorded thread has released, then clears the instance so a
 * later get() builds a fresh one. DAOs are looked up lazily and cached per helper, and any change
 * of schema version drops and recreates all tables.
 */
package com.aldavio.sdk.core.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.aldavio.sdk.core.Signal;
import com.aldavio.sdk.core.internal.SignalInternal;
import com.aldavio.sdk.core.internal.util.Log;
import com.aldavio.sdk.core.objects.SignalActivation;
import com.aldavio.sdk.core.objects.SignalActivationRule;
import com.aldavio.sdk.core.objects.SignalEvent;
import com.aldavio.sdk.core.objects.SignalLocation;

import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

/**
 * Database helper class used to manage the creation and upgrading of sdk database.
 */
@SuppressWarnings("unused")
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 12;
    private final static String TAG = "DatabaseHelper";
    /**
     * Combined in the constructor with the package name and SDK version: package "a.b" with SDK
     * version "3.1" gives file "a.b.sonic.db.3.1", so each SDK version opens its own database
     * file.
     */
    private final static String DATABASE_NAME = "sonic.db.";
    private Dao<SignalActivation, Long> mActivationDao;
    private Dao<SignalActivationRule, Long> mActivationRuleDao;
    private Dao<SignalEvent, Long> mEventDao;
    private Dao<SignalLocation, Long> mSNLocationDao;

    public DatabaseHelper(Context context) {
        super(context, context.getPackageName() + "." + DATABASE_NAME + SignalInternal.get().getSdkVersion(), null, DATABASE_VERSION);
        // Any construction, not just through createDatabaseHelper, replaces the shared instance
        // that get() hands out.
        mDbHelper=this;

    }

    // Shared helper used from several threads. Every thread that calls get() is tracked until it
    // calls release(), and close() waits until no thread holds the database any more.
    // release() throws an exception if it is called from a thread that did not acquire the helper.
    private static List<Thread> mThreadHoldingOpenDB=new LinkedList<>();
    /**
     * Only written inside synchronized static methods, the constructor and close(), which all work
     * under the class monitor.
     */
    private static DatabaseHelper mDbHelper=null;
    public static synchronized void createDatabaseHelper(Context context){
        if (mDbHelper!=null){
            return;
        }
        mDbHelper=new DatabaseHelper(context);
    }
    public static final synchronized DatabaseHelper get(){
        // The current activity is tried first; the application context below is used only when no
        // activity is available.
        if (mDbHelper==null && Signal.get().getActivity()!=null) {
            createDatabaseHelper(Signal.get().getActivity());
        }
        if (mDbHelper==null && Signal.get().getContext()!=null) {
            Log.v(TAG,"having to use fallback context to get a dbhelper");
            createDatabaseHelper(Signal.get().getContext());
        }
        // Returns null when neither an activity nor a context exists, and then no thread is
        // recorded. A thread that calls get() twice is listed twice and must release twice.
        if (mDbHelper!=null) {
            mThreadHoldingOpenDB.add(Thread.currentThread());
        }
        return mDbHelper;
    }

    public static final synchronized void release(){
        // Wakes a thread waiting in close(), but it can only recheck the list after this method
        // leaves the class monitor, by which point this thread's entry is gone.
        DatabaseHelper.class.notifyAll();
        // remove() drops a single occurrence. No error is raised once the shared helper has been
        // cleared.
        if (!mThreadHoldingOpenDB.remove(Thread.currentThread()) && mDbHelper!=null){
            throw new IllegalStateException("Release was called from a thread that didn't have it locked");
        }
    }
    @Override
    public void close(){
        if (mDbHelper==this) {
            synchronized(DatabaseHelper.class) {
                // wait() gives up the class monitor, so other threads can still run release()
                // while this thread blocks here.
                while (!mThreadHoldingOpenDB.isEmpty()) {
                    try {
                        DatabaseHelper.class.wait();
                    }catch(InterruptedException ie){
                        // An interrupt ends the wait early, and the database is then closed even
                        // though threads may still hold it.
                        break;
                    }
                }
                mDbHelper = null;
            }
        }
        super.close();
    }

    /**
     * Returns a DAO for the SignalActivation objects.
     */
    public Dao<SignalActivation, Long> getActivationDao() throws SQLException {
        // Cached, so repeated calls on the same helper return the same DAO object.
        if (mActivationDao == null) {
            mActivationDao = getDao(SignalActivation.class);
        }
        return mActivationDao;
    }

    /**
     * Returns a DAO for the SignalActivationRule objects.
     */
    public Dao<SignalActivationRule, Long> getActivationRuleDao() throws SQLException {
        if (mActivationRuleDao == null) {
            mActivationRuleDao = getDao(SignalActivationRule.class);
        }
        return mActivationRuleDao;
    }

    /**
     * Returns a DAO for the SignalEvent objects.
     */
    public Dao<SignalEvent, Long> getEventDao() throws SQLException {
        if (mEventDao == null) {
            mEventDao = getDao(SignalEvent.class);
        }
        return mEventDao;
    }

    /**
     * Returns a DAO for the SignalLocation objects.
     */
    public Dao<SignalLocation, Long> getLocationDao() throws SQLException {
        if (mSNLocationDao == null) {
            mSNLocationDao = getDao(SignalLocation.class);
        }
        return mSNLocationDao;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SignalLocation.class);
            TableUtils.createTable(connectionSource, SignalActivation.class);
            TableUtils.createTable(connectionSource, SignalActivationRule.class);
            TableUtils.createTable(connectionSource, SignalEvent.class);
        } catch (Exception e) {
            Log.d(TAG, "Failed to create tables", e);
            // Wrapped as unchecked because OrmLite's open-helper callbacks cannot throw
            // SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Runs whenever the stored version differs from DATABASE_VERSION; the true flag
            // ignores errors for tables that are missing, and every stored row is lost.
            TableUtils.dropTable(connectionSource, SignalLocation.class, true);
            TableUtils.dropTable(connectionSource, SignalActivation.class, true);
            TableUtils.dropTable(connectionSource, SignalActivationRule.class, true);
            TableUtils.dropTable(connectionSource, SignalEvent.class, true);
            // Recreates all four tables from the current entity definitions, so the schema matches
            // version 12.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (Exception e) {
            Log.d(TAG, "Failed to upgrade tables", e);
            throw new RuntimeException(e);
        }
    }
}
