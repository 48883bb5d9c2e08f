/*
 * Supplies the guide screen with a paged list of channels for the selected group, plus a live list
 * of group names read straight from the channel DAO. setGroup records the group and then pushes it
 * into groupFilter. switchMap then rebuilds the paged list from a Room query chosen for that
 * group. The favorites case is recognised by comparing against a localized string resource, not a
 * fixed literal. The program DAO is created here and exposed publicly for callers.
 */
package com.player.zaltv.presentation.view;

import android.app.Application;
import android.text.TextUtils;

import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.room.RoomSQLiteQuery;

import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.paging.ChannelDaoImpl;
import com.player.zaltv.model.io.models.paging.ChannelAllPageFactory;
import com.player.zaltv.model.io.models.paging.ChannelNamePageFactory;
import com.player.zaltv.model.io.models.paging.ChannelUriPageFactory;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.dao.ChannelDao;
import com.player.zaltv.model.io.models.database.dao.ProgramDao;

import java.util.List;
import java.util.Objects;

public class GuideViewModel extends AndroidViewModel {

    public final LiveData<PagedList<Channel>> channels;
    public final ProgramDao programDao;
    public final LiveData<List<String>> groups;

    private final ChannelDao guideDao;
    private final PagedList.Config pagingConfig;
    /**
     * Initialised at declaration so that it already exists when the constructor wires switchMap to
     * it.
     */
    private final MutableLiveData<String> groupFilter = new MutableLiveData<>();
    private final String favoritesLabel;
    private final ChannelDaoImpl channelDao;
    /**
     * Mirrors the last value passed to setGroup and starts as an empty string.
     */
    private String selectedGroup = "";


    public GuideViewModel(Application application) {
        super(application);
        guideDao = AppDatabase.getInstance(application).getChannelDao();
        channelDao = AppDatabase.getInstance(application).getPagedChannelDao();
        programDao = AppDatabase.getInstance(application).getProgramDao();
        favoritesLabel = application.getString(R.string.favorites);
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setEnablePlaceholders(true);
        // Pages of 15 channels with a first load of 90, which is smaller than the channel list
        // screen uses.
        PagedList.Config.Builder sizedBuilder = configBuilder.setPageSize(15);
        sizedBuilder.setInitialLoadSizeHint(90);
        pagingConfig = sizedBuilder.build();
        channels = Transformations.switchMap(groupFilter, this::loadChannels);
        // The group list does not depend on the group filter and updates whenever the DAO's
        // LiveData does.
        groups = guideDao.observeGroups();
    }

    /**
     * selectedGroup is stored before setValue because setValue notifies active observers
     * synchronously. An observer that calls getGroup during that callback therefore already sees
     * the new group.
     */
    public final void setGroup(String group) {
        this.selectedGroup = group;
        groupFilter.setValue(group);
    }

    public final String getGroup() {
        // A null group is reported as an empty string.
        return selectedGroup == null ? "" : selectedGroup;
    }

    /**
     * Null or empty reads every channel with no ORDER BY. The favorites label reads favorite rows
     * ordered by fav_order, then id. Any other value reads that group ordered by number.
     */
    private LiveData<PagedList<Channel>> loadChannels(String initialCategory) {
        if (TextUtils.isEmpty(initialCategory)) {
            RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM channel", 0);
            ChannelNamePageFactory factory = new ChannelNamePageFactory(channelDao, sqLiteQuery);
            return new LivePagedListBuilder<>(factory, pagingConfig).build();
        }
        // The match is against the localized resource text. A group whose name equals that text is
        // therefore shown as favorites, not as a group.
        if (Objects.equals(favoritesLabel, initialCategory)) {
            RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE `favorite` = 1 ORDER BY fav_order ASC, id ASC", 0);
            ChannelUriPageFactory factory = new ChannelUriPageFactory(channelDao, sqLiteQuery);
            return new LivePagedListBuilder<>(factory, pagingConfig).build();
        }

        RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE `group` = ? ORDER BY number", 1);
        if (initialCategory == null) {
            sqLiteQuery.bindNull(1);
        } else {
            sqLiteQuery.bindString(1, initialCategory);
        }
        ChannelAllPageFactory factory = new ChannelAllPageFactory(channelDao, sqLiteQuery);
        return new LivePagedListBuilder<>(factory, pagingConfig).build();
    }
}
