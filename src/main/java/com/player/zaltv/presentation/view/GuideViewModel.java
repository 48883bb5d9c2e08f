package com.player.zaltv.presentation.view;

import android.app.Application;
import android.text.TextUtils;

import androidx.i.e;
import androidx.i.g;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.s;
import androidx.lifecycle.y;
import androidx.room.m;

import com.play.iptvshqip.R;
import com.player.zaltv.model.io.models.a.ChannelDaoImpl;
import com.player.zaltv.model.io.models.a.ChannelDaoImpl.ChannelAllPageFactory;
import com.player.zaltv.model.io.models.a.ChannelDaoImpl.ChannelNamePageFactory;
import com.player.zaltv.model.io.models.a.ChannelDaoImpl.ChannelUriPageFactory;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.dao.ChannelDao;
import com.player.zaltv.model.io.models.database.dao.ProgramDao;

import java.util.List;
import java.util.Objects;

/**
 * Pages channels for the guide by group and exposes the group names observed from guideDao.
 */
public class GuideViewModel extends AndroidViewModel {

    public final LiveData<g<Channel>> channels;
    public final ProgramDao settingsDao;
    public final LiveData<List<String>> groups;

    private final ChannelDao guideDao;
    private final g.d pagingConfig;
    private final s<String> groupFilter = new s<>();
    private final String favoritesLabel;
    private final ChannelDaoImpl channelDao;
    /**
     * Starts as "" so getGroup has a value before any setGroup call.
     */
    private String selectedGroup = "";


    public GuideViewModel(Application application) {
        super(application);
        guideDao = AppDatabase.getInstance(application).getChannelDao();
        channelDao = AppDatabase.getInstance(application).getAccountDao();
        settingsDao = AppDatabase.getInstance(application).getFavoritesDao();
        // Favorites are recognised by this localized label, so setGroup must receive exactly
        // R.string.favorites. "All Channels" gets no special case here and is treated as an
        // ordinary group name.
        favoritesLabel = application.getString(R.string.favorites);
        g.d.a_2 configBuilder = new g.d.a_2();
        configBuilder.a = true;
        g.d.a_2 sizedBuilder = configBuilder.a(15);
        sizedBuilder.b = 90;
        pagingConfig = sizedBuilder.a();
        channels = y.a(groupFilter, this::loadChannels);
        groups = guideDao.observeGroups();
    }

    /**
     * Kept beside the filter so getGroup can return the current group directly.
     */
    public final void setGroup(String group) {
        this.selectedGroup = group;
        groupFilter.a(group);
    }

    /**
     * A null group is returned as "".
     */
    public final String getGroup() {
        String g = selectedGroup;
        return selectedGroup == null ? "" : g;
    }

    /**
     * Empty or null lists every channel with no ORDER BY. The favorites label orders by fav_order,
     * and id breaks ties so equal positions keep a stable order. Any other value lists that group
     * ordered by number.
     */
    private LiveData<g<Channel>> loadChannels(String initialCategory) {
        if (TextUtils.isEmpty(initialCategory)) {
            m sqLiteQuery = m.a("SELECT * FROM channel", 0);
            ChannelNamePageFactory factory = new ChannelNamePageFactory(channelDao, sqLiteQuery);
            return new e<>(factory, pagingConfig).a();
        }
        if (Objects.equals(favoritesLabel, initialCategory)) {
            m sqLiteQuery = m.a("SELECT * FROM channel WHERE `favorite` = 1 ORDER BY fav_order ASC, id ASC", 0);
            ChannelUriPageFactory factory = new ChannelUriPageFactory(channelDao, sqLiteQuery);
            return new e<>(factory, pagingConfig).a();
        }

        m sqLiteQuery = m.a("SELECT * FROM channel WHERE `group` = ? ORDER BY number", 1);
        if (initialCategory == null) {
            sqLiteQuery.f[1] = 1;
        } else {
            sqLiteQuery.a(1, initialCategory);
        }
        ChannelAllPageFactory factory = new ChannelAllPageFactory(channelDao, sqLiteQuery);
        return new e<>(factory, pagingConfig).a();
    }
}
