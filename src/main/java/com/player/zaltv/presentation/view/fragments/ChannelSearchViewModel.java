/*
 * Turns user-typed search text into a paged list of matching channels from the app database. Each
 * setQuery call posts a normalized value to the query LiveData, and the switchMap set up in the
 * constructor builds a new paged list from the channel DAO whenever that value changes, so
 * observers of channels see results for the latest query. A null, empty or blank input selects the
 * DAO's pagedNoChannels source instead of a search.
 */
package com.player.zaltv.presentation.view.fragments;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.dao.ChannelDao;

public class ChannelSearchViewModel extends AndroidViewModel {
    /**
     * Emits nothing until setQuery posts a first value, because switchMap only reacts to values
     * posted to query.
     */
    final LiveData<PagedList<Channel>> channels;
    private final ChannelDao channelDao;
    private final MutableLiveData<String> query = new MutableLiveData<>();
    private final PagedList.Config pagedListConfig;

    public ChannelSearchViewModel(Application application) {
        super(application);
        channelDao = AppDatabase.getInstance(application).getChannelDao();
        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        // Placeholders let the list report its full size before all rows load; pages hold 500 rows
        // and the first load asks for 1500.
        configBuilder.setEnablePlaceholders(true);
        configBuilder = configBuilder.setPageSize(500);
        configBuilder.setInitialLoadSizeHint(1500);
        pagedListConfig = configBuilder.build();

        channels = Transformations.switchMap(query, this::searchChannels);
    }

    /**
     * Builds a fresh paged list for each query value; switchMap drops the list built for the
     * previous value.
     */
    private LiveData<PagedList<Channel>> searchChannels(String query) {
        return new LivePagedListBuilder<>(TextUtils.isEmpty(query)
                ? channelDao.pagedNoChannels(): channelDao.searchChannels(query), pagedListConfig).build();
    }

     /**
      * postValue can be called from any thread, and the value reaches switchMap later on the main
      * thread. Example: "  news " is trimmed to "news" and posted as "%news%", while null, "" or "
      * " post "".
      */
     final void setQuery(String userInput) {
        if (userInput == null) {
            query.postValue("");
        } else {
            String query = userInput.trim();
            if ("".equals(query)) {
                this.query.postValue("");
            } else {
                this.query.postValue("%" + query.trim() + "%");
            }
        }
    }
}
