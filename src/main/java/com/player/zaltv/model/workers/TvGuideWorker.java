package com.player.zaltv.model.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

@Deprecated
public class TvGuideWorker extends Worker {
    public TvGuideWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public final ListenableWorker.Result doWork() {
        // Returns a new Result.Success at once; no guide data is fetched or processed here.
        return new ListenableWorker.Result.Success();
    }
}
