/*
 * Keeps an in-memory cache of reserved live programs and live channels, and keeps it in step with
 * ProgramTable and TVChannelTable. The cache is loaded from those tables once, when the single
 * instance is created, and reserve, cancel, save and collect calls then update it. The program
 * list is kept in start-time order: it is sorted after loading and again after each add or removal
 * made through this class. Channels are matched by equals against mChannels, and collected or
 * source state is written to the cached entry and, where a table call is made, to the database. A
 * new reservation that is stored successfully also sends an explicit broadcast to TimerReceiver.
 * Only getInstance is synchronized; the lists are shared without locking.
 */
package com.qihoo.video.database;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qihoo.video.application.QihuVideoApplication;
import com.qihoo.video.broadcastreceiver.TimerReceiver;
import com.qihoo.video.model.LiveProgram;
import com.qihoo.video.model.LiveStationInfo;
import com.qihoo.video.utils.DateUtil;
import com.qihoo.video.utils.DebugUtils;
import com.qihoo.video.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class TVManager {

    // 直播节目单
    private ArrayList<LiveProgram> mPrograms;
    // 直播频道
    private ArrayList<LiveStationInfo> mChannels;
    /**
     * Holds the application context chosen in getInstance; it is used only to send the
     * TimerReceiver broadcast.
     */
    private Context mContext;
    /**
     * The single instance, created lazily under the class lock in getInstance.
     */
    private static TVManager mInstance;

    /**
     * Where a channel stands relative to mChannels: NO when null or not cached, EXIST when cached
     * but not collected, COLLECTED when cached and collected.
     */
    private enum State {
        NO, EXIST, COLLECTED
    }

    /**
     * Orders programs by startTime converted with DateUtil.dateToUnixTimestamp, earliest first; a
     * null entry sorts before any non-null one, and two nulls compare equal.
     */
    private Comparator<LiveProgram> mTimeComparator = new Comparator<LiveProgram>() {
        @Override
        public int compare(LiveProgram li1, LiveProgram li2) {
            if (li1 == null) {
                return li2 != null ? -1 : 0;
            }
            if (li2 == null) {
                return 1;
            }

            long time1 = DateUtil.dateToUnixTimestamp(li1.startTime);
            long time2 = DateUtil.dateToUnixTimestamp(li2.startTime);

            if (time1 == time2) {
                return 0;
            } else {
                // The later start returns 1: for timestamps 1000 and 900 the result is 1, so the
                // program at 900 is placed first.
                return time1 > time2 ? 1 : -1;
            }
        }

    };

    /**
     * The program list is sorted here because it is otherwise left in whatever order
     * ProgramTable.getReservedPrograms fills it.
     */
    private TVManager(Context context) {
        mContext = context;
        mPrograms = new ArrayList<LiveProgram>();
        ProgramTable.getReservedPrograms(mPrograms);
        Collections.sort(mPrograms, mTimeComparator);

        mChannels = new ArrayList<LiveStationInfo>();
        TVChannelTable.getChannels(mChannels);
    }

    /**
     * Synchronized so two threads cannot both see null and build two instances. The context is
     * used only on the first call, and later calls get the existing instance whatever they pass. A
     * null context falls back to QihuVideoApplication's application context.
     */
    public synchronized static TVManager getInstance(Context context) {
        if (mInstance == null) {
            // The application context is stored rather than the one passed, so the singleton does
            // not hold on to an activity or other short-lived context.
            Context cxt = context != null ? context.getApplicationContext() : QihuVideoApplication.getInstance().getApplicationContext();
            mInstance = new TVManager(cxt);
        }
        return mInstance;
    }

    /**
     * Returns the cached list itself rather than a copy, so a caller's changes alter the manager's
     * state and can break the start-time order.
     */
    public ArrayList<LiveProgram> getPrograms() {
        return mPrograms;
    }

    /**
     * Returns the live channel list itself, so caller changes affect every lookup in this class.
     */
    public ArrayList<LiveStationInfo> getChannels() {
        return mChannels;
    }

    /**
     * 得到所有收藏的频道
     * @return
     */
    public ArrayList<LiveStationInfo> getFavoriteChannels() {
        // Builds a new list on each call, walking from the end, so favourites come out in reverse
        // cache order: for mChannels [A, B, C] with A and C collected, the result is [C, A].
        ArrayList<LiveStationInfo> mFavoriteChannels = new ArrayList<LiveStationInfo>();
        for (int i = mChannels.size() - 1; i >= 0; i--) {
            LiveStationInfo li = mChannels.get(i);
            if (li.isCollected()) {
                mFavoriteChannels.add(li);
            }
        }
        return mFavoriteChannels;
    }

    /**
     * 通过KEY判断节目例表中是否存在此节目
     * @param KEY
     * @return
     */
    public boolean isExistProgram(String KEY) {
        // A null or empty key returns false without scanning the list.
        if(StringUtils.isEmpty(KEY)) {
            return false;
        }
        
        for (LiveProgram program : mPrograms) {
            // Compares the key with each program's KYE field; the first match returns true.
            if(program.KYE.equals(KEY)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 通过KEY的 hashCode 判断节目例表中是否存在此节目
     * @param KEY_CODE
     * @return
     */
    public boolean isExistProgram(int KEY_CODE) {
        // Zero is treated as no key and returns false; any other value is matched against each
        // program's KYE_HASHCODE.
        if(KEY_CODE == 0) {
            return false;
        }
        
        for (LiveProgram program : mPrograms) {
            if(program.KYE_HASHCODE == KEY_CODE) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断节目例表中是否存在此节目
     * @param program
     * @return
     */
    public boolean isExistProgram(LiveProgram program) {
        if (program == null) {
            return false;
        }

        for (LiveProgram prog : mPrograms) {
            // Matching uses LiveProgram.equals, with the argument as the receiver.
            if (program.equals(prog)) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the first cached channel whose getTvName equals the program's tvName. Returns null
     * when the program is null or no channel matches.
     */
    public LiveStationInfo getChannelByPrograms(LiveProgram program) {
        if(program == null) {
            return null;
        }
        
        for(LiveStationInfo t : mChannels) {
            if(t.getTvName().equals(program.tvName)) {
                return t; 
            }
        }
        return null;
    }
    
    public void deleteReservedPrograms(ArrayList<LiveProgram> list) {
        // Walks from the end so that removing the current entry does not shift the entries still
        // to be visited. Each checked program goes through cancelReserveLivePrograms, which
        // deletes it from the table and then from mPrograms.
        for (int i = mPrograms.size() - 1; i >= 0; i--) {
            LiveProgram prog = mPrograms.get(i);
            if (prog.isChecked()) {
                cancelReserveLivePrograms(prog);
            }
        }
    }

    /**
     * 从mPrograms中删除指定的program
     * @param program
     */
    public void deletePrograms(LiveProgram program) {
        if (program == null) {
            return;
        }
        for (int i = 0; i < mPrograms.size(); i++) {
            LiveProgram prog = mPrograms.get(i);
            if (program.equals(prog)) {
                mPrograms.remove(prog);
            }
        }
        // Re-sorts after removals to keep the start-time order.
        Collections.sort(mPrograms, mTimeComparator);
    }

    /**
     * 判断频道例表中是否已经存在此频道
     * @param station
     * @return
     */
    public boolean isExistChannel(LiveStationInfo station) {
        if (station == null) {
            return false;
        }

        for (LiveStationInfo sta : mChannels) {
            if (station.equals(sta)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断频道例表中是否被收藏
     * @param station
     * @return
     */
    public boolean isCollected(LiveStationInfo station) {
        if (station == null) {
            return false;
        }

        // Besides answering, this copies the cached flag onto the argument: true when an equal
        // cached channel is collected, and false otherwise, including when no equal channel is
        // cached.
        for (LiveStationInfo sta : mChannels) {
            if (station.equals(sta) && sta.isCollected()) {
                station.setCollected(true);
                return true;
            }
        }
        station.setCollected(false);
        return false;
    }

    /**
     * 判断频道在数据库中的状态
     * @param station
     * @return
     */
    private State getChannelState(LiveStationInfo station) {
        if (station == null) {
            return State.NO;
        }

        for (LiveStationInfo sta : mChannels) {
            if (station.equals(sta)) {
                if (sta.isCollected()) {
                    return State.COLLECTED;
                } else {
                    return State.EXIST;
                }
            }
        }
        return State.NO;
    }
    
    /**
     * Copies the cached channel's selected source onto the argument and returns its selected
     * source index. The result is 0 for a null or uncached station, so callers cannot tell "not
     * cached" from index 0.
     */
    public int getChannelPlaySourceIndex(LiveStationInfo station) {
        if(station == null) {
            return 0;
        }
        
        for(LiveStationInfo sta : mChannels) {
            if(station.equals(sta)) {
                station.setSelectedSource(sta.getSelectedSource());
                return sta.getSelectedSourceIndex();
            }
        }
        return 0;
    }

    /**
     * 删除TV频道
     * @param station
     */
    public void deleteChannel(LiveStationInfo station) {
        if (station == null) {
            return;
        }
        // Changes only mChannels; no TVChannelTable call is made here.
        for (int i = 0; i < mChannels.size(); i++) {
            LiveStationInfo sta = mChannels.get(i);
            if (station.equals(sta)) {
                mChannels.remove(sta);
            }
        }
    }

    /**
     * 预订直播节目
     * @param program
     * @param station
     * @return
     */
    public boolean reserveLivePrograms(LiveProgram program, LiveStationInfo station) {
        // The checks run in this order: null program or station, then an empty program name,
        // station name, start time or end time, then a tvName mismatch between station and
        // program. Each failure is logged and returns false before anything is stored.
        if (program == null || station == null) {
            DebugUtils.logE("TVManager", "Program of reserved live  is null ! program : " + program + " station:" + station);
            return false;
        } else if (StringUtils.isEmpty(program.name) || StringUtils.isEmpty(station.getTvName())
                || StringUtils.isEmpty(program.startTime) || StringUtils.isEmpty(program.endTime)) {
            DebugUtils.logE("TVManager", "reserve live programs info error : name " + program.name
                    + " program.tvId:" + program.tvId + " program.name:" + program.name
                    + " program.startTime:" + program.startTime + "  program.endTime:"
                    + program.endTime);
            return false;
        } else if (!station.getTvName().equals(program.tvName)) {
            DebugUtils.logE("TVManager",
                    "the tvId of LivePrograms is not equals with the id of LiveStationInfo "
                            + " : Programs: " + program.tvName + " station.tvId:"
                            + station.getTvName());
            return false;
        } else {
            // 如果频道例表中没有将此频道入库
            if (!isExistChannel(station)) {
                // An uncached station is saved as not collected. It joins mChannels only when the
                // insert returns a non-null Uri, and a failed insert does not stop the
                // reservation.
                station.setCollected(false);
                //入库
                Uri uri = TVChannelTable.saveToDatabase(station);
                if (uri != null) {
                    mChannels.add(station);
                }
            }

            // 如果节目单中已经存在此节目
            if (isExistProgram(program)) {
                // A program already cached is only flagged reserved in memory; there is no table
                // write and no broadcast, and true is returned.
                for (LiveProgram prog : mPrograms) {
                    if (program.equals(prog)) {
                        prog.reserved = true;
                    }
                }
                return true;
            } else {
                // reserved is set before saving so the stored program carries it. It is reset if
                // the insert returns null, so the argument does not look reserved after a failure.
                program.reserved = true;
                Uri uri = ProgramTable.saveToDatabase(program);
                if (uri == null) {
                    program.reserved = false;
                    return false;
                } else {
                    mPrograms.add(program);
                    Collections.sort(mPrograms, mTimeComparator);
                    // Explicit broadcast to TimerReceiver, sent only after a newly stored program
                    // has been added and the list re-sorted.
                    mContext.sendBroadcast(new Intent(mContext, TimerReceiver.class));
                    return true;
                }

            }
        }

    }

    /**
     * 取消预订直播节目
     * @param program
     * @return
     */
    public boolean cancelReserveLivePrograms(LiveProgram program) {
        if (program == null) {
            DebugUtils.logE("TVManager", "cancel reserve error: program is null ! ");
            return false;
        }
        // 如果节目单中存在此节目
        if (isExistProgram(program)) {
            //从数据库中删除
            int degree = ProgramTable.deleteFromDataBase(program);
            // Any result of zero or more counts as success, so the cached copy is removed even
            // when zero rows were deleted; a negative result leaves mPrograms unchanged.
            if (degree >= 0) {
                // 从mPrograms中删除此节目
                deletePrograms(program);
            }

        }
        // 在mChannels中查找是否存在program.tvId节目对应的频道
        LiveStationInfo station = null;
        // Channels are matched by tvId and the loop does not break, so if several channels match,
        // the last one in mChannels is used.
        for (LiveStationInfo sta : mChannels) {
            if (sta.getTvId() == program.tvId) {
                station = sta;
            }
        }
        // Returns false when no cached channel has the program's tvId, even if the program was
        // already removed above.
        if (station == null) {
            DebugUtils.logE("TVManager", "cancel reserve error: station is null ! ");
            return false;
        } else {
            //定义state变量接受station在数据库中的状态
            State state = getChannelState(station);
            switch (state) {
                case NO:
                    break;
                case EXIST:
                    // 判断mPrograms中是否还有其他节目属于当前TV频道
                    boolean has = false;
                    for (LiveProgram prog : mPrograms) {
                        if (prog.tvId == station.getTvId()) {
                            has = true;
                            break;
                        }
                    }

                    break;
                case COLLECTED:
                    break;
                default:
                    break;
            }

        }

        // Reached whenever a channel with the program's tvId is cached.
        return true;
    }

    /**
     * 保存一个频道到数据库和内存
     * @param station
     * @return
     */
    public boolean saveTVChannel(LiveStationInfo station) {
        if (station == null) {
            DebugUtils.logE("TVManager", "collect error: station is null ! ");
            return false;
        }

        for (LiveStationInfo sta : mChannels) {
            if (sta.equals(station)) {
                // For a cached channel, the collected flag flows from the cache to the argument,
                // while the selected source and its index flow from the argument to the cache; the
                // flag is then written to the table.
                station.setCollected(sta.isCollected());
                sta.setSelectedSource(station.getSelectedSource());
                sta.setSelectedSourceIndex(station.getSelectedSourceIndex());
                TVChannelTable.updateCollectedToDataBase(station, station.isCollected());
                return true;
            }
        }
        // An uncached channel is inserted with whatever collected flag it carries, and it is added
        // to mChannels only when the Uri is non-null.
        Uri uri = TVChannelTable.saveToDatabase(station);
        if (uri != null) {
            mChannels.add(station);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 收藏一个频道到数据库和内存
     * @param station
     * @return
     */
    public boolean collectTVChannel(LiveStationInfo station) {
        if (station == null) {
            DebugUtils.logE("TVManager", "collect error: station is null ! ");
            return false;
        }

        for (LiveStationInfo sta : mChannels) {
            if (sta.equals(station)) {
                // Already collected: returns true without writing to the table.
                if (sta.isCollected()) {
                    return true;
                } else {
                    sta.setCollected(true);
                    station.setCollected(true);
                    TVChannelTable.updateCollectedToDataBase(station, true);
                    return true;
                }
            }
        }
        // Set before the insert so the new row is stored as collected; the flag stays true on the
        // argument even if the insert fails.
        station.setCollected(true);
        Uri uri = TVChannelTable.saveToDatabase(station);
        if (uri != null) {
            mChannels.add(station);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 取消收藏一个频道
     * @param station
     * @return
     */
    public boolean cancelTVChannel(LiveStationInfo station) {
        if (station == null) {
            DebugUtils.logE("TVManager", "cancel TV error: station is null ! ");
            return false;
        }

        for (LiveStationInfo sta : mChannels) {
            if (sta.equals(station)) {
                sta.setCollected(false);
                station.setCollected(false);
                TVChannelTable.updateCollectedToDataBase(sta, false);
                return true;
            }
        }
        // Also returns true when no equal channel is cached, in which case nothing changes.
        return true;
    }

}
