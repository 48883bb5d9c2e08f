/*
 * Declares the channel operations as abstract methods that a subclass must implement with its own
 * queries; replaceAllChannels is the only method with a body here. It runs deleteAllChannels and
 * then insertFromTemp, so rows staged earlier by insertTemp replace the old ones. Whether those
 * two steps run as one unit is left to the subclass.
 */
package com.player.zaltv.model.io.models.database.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;

import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.channel.PlaylistItem;
import com.player.zaltv.model.io.models.database.channel.TempChannel;

import java.util.List;

public abstract class ChannelDao {

    public abstract void insertTemp(List<TempChannel> channel);

    public abstract int updateChannels(Channel... channels);

    public abstract int markFavoriteByUris(List<String> uris);

    public abstract int markFavoriteByNames(List<String> names);

    // Replaces the channel table with the rows staged in temp_channel
    public void replaceAllChannels() {
        // The delete must come first, because running it after the copy would also remove the rows
        // just copied.
        deleteAllChannels();
        insertFromTemp();
    }

    public abstract void insertFromTemp();

    public abstract void deleteAllChannels();

    public abstract void deleteAllTemp();

    public abstract int countChannels();

    public abstract int maxFavOrder();

    public abstract DataSource.Factory<Integer, Channel> pagedNoChannels();

    public abstract DataSource.Factory<Integer, Channel> searchChannels(String query);

    public abstract LiveData<List<String>> observeGroups();

    public abstract List<String> getFavoriteUris();

    public abstract List<PlaylistItem> findTvgShifts(String[] tvgIds);

}
