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

import com.player.zaltv.model.io.models.a.ChannelDaoImpl;
import com.player.zaltv.model.io.models.a.ChannelDaoImpl.ChannelProgramsByNamePageFactory;
import com.player.zaltv.model.io.models.a.ChannelDaoImpl.ChannelProgramsByUriPageFactory;
import com.player.zaltv.model.io.models.a.ChannelDaoImpl.ChannelProgramsPageFactory;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.ChannelGuide;

import java.util.Objects;

/**
 * Exposes paged channel guides for the group string most recently passed to setGroup.
 */
public class ChannelViewModel extends AndroidViewModel {

    public final LiveData<g<ChannelGuide>> channels;
    private final s<String> groupFilter;
    private final ChannelDaoImpl channelDao;

    public ChannelViewModel(Application application) {
        super(application);
        AppDatabase appDatabase = AppDatabase.getInstance(application);
        channelDao = appDatabase.getAccountDao();
        g.d.a_2 configBuilder = new g.d.a_2();
        configBuilder.a = true;
        g.d.a_2 sizedBuilder = configBuilder.a(100);
        sizedBuilder.b = 300;
        g.d pagingConfig = sizedBuilder.a();
        groupFilter = new s<>();
        // Every group reuses the same captured pagingConfig, so all filters share one set of page
        // settings.
        channels = y.a(groupFilter, group -> loadChannels(pagingConfig, group));
    }

    /**
     * Null, empty and the literal "All Channels" load every channel. The literal "Favorites" loads
     * rows with favorite = 1. Any other string matches `group` exactly. GuideViewModel compares
     * against a resource label instead of these fixed English strings.
     */
    private LiveData loadChannels(g.d config, String initialCategory) {
        if (TextUtils.isEmpty(initialCategory) || Objects.equals(initialCategory, "All Channels")) {
            m sqLiteQuery = m.a("SELECT * FROM channel", 0);
            ChannelProgramsPageFactory factory = new ChannelProgramsPageFactory(channelDao, sqLiteQuery);
            return new e<>(factory, config).a();
        }
        if (Objects.equals(initialCategory, "Favorites")) {
            m sqLiteQuery = m.a("SELECT * FROM channel WHERE `favorite` = 1", 0);
            ChannelProgramsByUriPageFactory factory = new ChannelProgramsByUriPageFactory(channelDao, sqLiteQuery);
            return new e<>(factory, config).a();
        }

        // The SQL text stays constant; the group name is supplied separately and never
        // concatenated into it.
        m sqLiteQuery = m.a("SELECT * FROM channel WHERE `group` = ?", 1);
        if (initialCategory == null) {
            sqLiteQuery.f[1] = 1;
        } else {
            sqLiteQuery.a(1, initialCategory);
        }
        ChannelProgramsByNamePageFactory factory = new ChannelProgramsByNamePageFactory(channelDao, sqLiteQuery);
        return new e<>(factory, config).a();
    }

    public final void setGroup(String string) {
        groupFilter.a(string);
    }
}
