/*
 * Exposes a paged list of channel guide rows that follows whichever group name was last passed to
 * setGroup. Each new group value makes the channels LiveData switch to a fresh
 * LivePagedListBuilder. That builder runs over a Room query chosen from the value: the whole
 * channel table, favorite channels only, or the channels of one named group. Every list shares one
 * paging config of 100-item pages, a 300-item first load and placeholders enabled.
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

import com.player.zaltv.model.io.models.paging.ChannelDaoImpl;
import com.player.zaltv.model.io.models.paging.ChannelProgramsByNamePageFactory;
import com.player.zaltv.model.io.models.paging.ChannelProgramsByUriPageFactory;
import com.player.zaltv.model.io.models.paging.ChannelProgramsPageFactory;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.ChannelGuide;

import java.util.Objects;

public class ChannelViewModel extends AndroidViewModel {

    public final LiveData<PagedList<ChannelGuide>> channels;
    private final MutableLiveData<String> groupFilter;
    private final ChannelDaoImpl channelDao;

    public ChannelViewModel(Application application) {
        super(application);
        AppDatabase appDatabase = AppDatabase.getInstance(application);
        channelDao = appDatabase.getPagedChannelDao();
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        configBuilder.setEnablePlaceholders(true);
        PagedList.Config.Builder sizedBuilder = configBuilder.setPageSize(100);
        sizedBuilder.setInitialLoadSizeHint(300);
        PagedList.Config pagingConfig = sizedBuilder.build();
        groupFilter = new MutableLiveData<>();
        // switchMap drops the previous paged list and observes the new one each time groupFilter
        // changes, so channels emits nothing until setGroup is first called.
        channels = Transformations.switchMap(groupFilter, group -> loadChannels(pagingConfig, group));
    }

    /**
     * The string picks both the SQL and the page factory class. Null, empty or "All Channels"
     * reads the whole table, and "Favorites" reads rows with favorite set to 1.
     */
    private LiveData loadChannels(PagedList.Config config, String initialCategory) {
        if (TextUtils.isEmpty(initialCategory) || Objects.equals(initialCategory, "All Channels")) {
            RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM channel", 0);
            ChannelProgramsPageFactory factory = new ChannelProgramsPageFactory(channelDao, sqLiteQuery);
            return new LivePagedListBuilder<>(factory, config).build();
        }
        if (Objects.equals(initialCategory, "Favorites")) {
            RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE `favorite` = 1", 0);
            ChannelProgramsByUriPageFactory factory = new ChannelProgramsByUriPageFactory(channelDao, sqLiteQuery);
            return new LivePagedListBuilder<>(factory, config).build();
        }

        // Any other value filters on the group column through one bound argument. For example,
        // "News" is bound to placeholder 1 and matches only rows whose group is exactly "News".
        RoomSQLiteQuery sqLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM channel WHERE `group` = ?", 1);
        if (initialCategory == null) {
            sqLiteQuery.bindNull(1);
        } else {
            sqLiteQuery.bindString(1, initialCategory);
        }
        ChannelProgramsByNamePageFactory factory = new ChannelProgramsByNamePageFactory(channelDao, sqLiteQuery);
        return new LivePagedListBuilder<>(factory, config).build();
    }

    /**
     * LiveData.setValue must run on the main thread. Setting the same group again still starts a
     * new query and a new paged list.
     */
    public final void setGroup(String string) {
        groupFilter.setValue(string);
    }
}
