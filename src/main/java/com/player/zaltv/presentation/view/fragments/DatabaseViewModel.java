/*
 * Gives screens read access to stored programme data. The constructor takes the program DAO from
 * the shared AppDatabase instance, and lookups are then passed to it.
 */
package com.player.zaltv.presentation.view.fragments;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.model.io.models.database.dao.ProgramDao;

public class DatabaseViewModel extends AndroidViewModel {

	private final ProgramDao dao;

	public DatabaseViewModel(Application application) {
		super(application);
		AppDatabase appDatabase = AppDatabase.getInstance(application);
		dao = appDatabase.getProgramDao();
	}

	/**
	 * Passes the channel id and start time to the DAO unchanged and returns its result.
	 */
	public Program findProgram(String channelId, long startTime){
		return dao.findProgram(channelId, startTime);
	}
}
