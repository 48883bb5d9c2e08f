/*
 * Runs one background load for each start intent. It reads the account from the intent, syncs the
 * playlist into the channel table from a cached snapshot, and stores the new snapshot. When the
 * account has a guide URL, it then loads the guide. Progress and results go out as local
 * broadcasts under the LoadList, LoadGuide and LoadGuideProgress actions. Static atomic flags let
 * screens poll whether work is running and which phase it is in. Writes go through the secondary
 * database instance, so after each phase the service notifies the primary instance's invalidation
 * tracker for the table it changed.
 */
package com.player.zaltv.model.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.player.zaltv.MainApplication;
import com.player.zaltv.model.internal.playlist.m3u.M3uParser;
import com.player.zaltv.model.io.sync.GuideLoader;
import com.player.zaltv.model.io.sync.BatchFetcher;
import com.player.zaltv.model.io.sync.PlaylistSyncer;
import com.player.zaltv.model.io.sync.RequestFactory;
import com.player.zaltv.model.io.exceptions.HttpException;
import com.player.zaltv.model.io.models.AccountInfo;
import com.player.zaltv.model.io.models.database.AppDatabase;
import com.player.zaltv.presentation.common.errors.ErrorMessageMapper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Request;

public class MainService extends IntentService implements PlaylistSyncer.SyncListener {

  /**
   * Static, so callers can poll it without a service reference; it is set true at each intent and
   * set false only in onDestroy.
   */
  private static final AtomicBoolean running = new AtomicBoolean();
  private static final AtomicBoolean loadingGuide = new AtomicBoolean();
  private static final AtomicReference<LoadState> state = new AtomicReference<>();

  public enum LoadState {
    READING_PLAYLIST,
    READING_EPG,
    DONE,
    NONE
  }

  /**
   * The account is passed as an extra under "response", and onHandleIntent reads it back under the
   * same key.
   */
  public static void start(Context context, AccountInfo accountInfo) {
    Intent intent = new Intent(context, MainService.class);
    intent.putExtra("response", accountInfo);
    context.startService(intent);
  }

  /**
   * Checks if the service is currently working on anything
   */
  public static boolean isWorking() {
    return running.get();
  }

  /**
   * An unset state, before any intent has run, reads as DONE, while a service that has been
   * destroyed reads as NONE.
   */
  public static LoadState getState() {
    LoadState loadState = state.get();
    return loadState == null ? LoadState.DONE : loadState;
  }

  public MainService() {
    super("MainService");
  }

  @SuppressLint("RestrictedApi")
  @Override
  protected void onHandleIntent(Intent intent) {
    // The flags are set before the null-intent check, so a null intent leaves running true and
    // state NONE until onDestroy.
    running.set(true);
    loadingGuide.set(false);
    state.set(LoadState.NONE);

    if (intent == null) return;
    AccountInfo accountInfo = (AccountInfo) intent.getSerializableExtra("response");
    state.set(LoadState.READING_PLAYLIST);

    AppDatabase appDb = AppDatabase.getSecondaryInstance(getApplicationContext());
    RequestFactory requestFactory = new RequestFactory();
    requestFactory.syncListener = this;

    String userAgent = MainApplication.getVersionInfo();
    // A missing version string becomes empty rather than null before it reaches buildRequests.
    if (userAgent == null) userAgent = "";

    PlaylistSyncer.SyncSnapshot snapshot = null;

    // Any failure while reading the cache, including a ClassCastException from a stored object of
    // the wrong type, leaves snapshot null, so the sync starts with no previous snapshot.
    try {
      snapshot = (PlaylistSyncer.SyncSnapshot) com.player.zaltv.model.FileStorage.readObject(this, "playlist_load_cache");
    } catch (Throwable ignored) {
    }

    BatchFetcher fetcher = new BatchFetcher(new M3uParser());

    PlaylistSyncer syncer = new PlaylistSyncer(fetcher, appDb.getChannelDao());
    // requestFactory.syncListener was just set to this, so the service itself receives onSyncProgress and
    // onSyncErrors.
    syncer.listener = requestFactory.syncListener;
    // Runs synchronously on the IntentService worker thread; its result replaces the cached
    // snapshot below.
    PlaylistSyncer.SyncSnapshot newSnapshot = syncer.sync(RequestFactory.buildRequests(accountInfo, userAgent), snapshot, this);
    // The screens observe the primary instance, whose invalidation tracker does not see writes made
    // through this one.
    AppDatabase.getInstance(getApplicationContext()).getInvalidationTracker().notifyObserversByTableNames("channel");
    // Write failures are caught and ignored, so they do not stop the guide phase.
    try {
      com.player.zaltv.model.FileStorage.writeObjectAtomically(this, newSnapshot, "playlist_load_cache");
    } catch (Throwable ignored) {
    }

    // Without a guide URL the service goes straight to DONE and sends no LoadGuide broadcast.
    if (accountInfo.hasEpgUrl()) {

      state.set(LoadState.READING_EPG);

      GuideLoader syncTask = new GuideLoader();
      ////////////////////////////////////
      // Subscribe to progress updates
      ////////////////////////////////////
      syncTask.progressListener = this::reportGuideProgress;

      GuideLoader.SyncResult result = syncTask.refresh(this, MainApplication.getUserAgent(), appDb);
      // Notifies only after refresh has returned, so observers of program re-query once, after the
      // guide load.
      AppDatabase.getInstance(getApplicationContext()).getInvalidationTracker().notifyObserversByTableNames("program");
      state.set(LoadState.DONE);

      Intent errorIntent = new Intent();
      errorIntent.setAction("com.model.services.MainService.LoadGuide");
      errorIntent.putExtra("success", !(result.updatedCount == result.urlCount));
      errorIntent.putExtra("completed", result.urlCount);
      errorIntent.putExtra("failed", result.updatedCount);

      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(errorIntent);

    } else state.set(LoadState.DONE);
  }

  /**
   * An IntentService is destroyed only after its queued intents are handled, so isWorking stays
   * true across back-to-back starts and clears here.
   */
  @Override
  public void onDestroy() {
    running.set(false);
    state.set(LoadState.NONE);
    super.onDestroy();
  }

  @Override
  public final void onSyncErrors(HashMap<Request, Throwable> errors) {
    Intent intent = new Intent();
    intent.setAction("com.model.services.MainService.LoadList");
    intent.putExtra("success", false);

    // A null or empty map still produces a failure broadcast, with a generic message.
    if (errors != null && errors.size() > 0){

      new ErrorMessageMapper();

      // Only the first entry is reported, and HashMap does not define its order, so with several
      // failed requests the error shown is not fixed.
      Map.Entry<Request, Throwable> entry = errors.entrySet().iterator().next();

      Throwable error = entry.getValue();

      String errorMessage;

      // UnknownHostException and SocketTimeoutException are both IOExceptions, so they have to be
      // tested before the IOException branch or they would get its generic message.
      if (error instanceof UnknownHostException) {
        errorMessage = "please check your playlist URL - unknown Host";
      }
      else if (error instanceof SocketTimeoutException)
        errorMessage = "could not load playlist - request time out";
      else if (error instanceof HttpException) {

        HttpException exception = (HttpException) error;
        // The message carries the response status code, so a 404 response gives "HTTP 404".
        errorMessage = "could not load playlist - HTTP " + exception.getResponse().code();

      }
      else if (error instanceof IOException)
        errorMessage = "could not load playlist - IO error";

      else errorMessage = "The playlist is empty or may contain invalid entries";

      intent.putExtra("error_message", errorMessage);

    }else{
      new ErrorMessageMapper();
      intent.putExtra("error_message", "unable to load playlist");
    }

    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
  }

  /**
   * Always sends success as true. A parsed count of zero also adds an error_message, so receivers
   * have to check that extra as well as the flag.
   */
  @Override
  public final void onSyncProgress(int completed, int failed, int parsed) {
    Intent intent = new Intent();
    intent.setAction("com.model.services.MainService.LoadList");
    intent.putExtra("success", true);
    intent.putExtra("completed", completed);
    intent.putExtra("failed", failed);
    intent.putExtra("parsed", parsed);
    if(parsed == 0) intent.putExtra("error_message", "The playlist is empty or may contain invalid entries");
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
  }

  /**
   * Set as the GuideLoader progress listener; each call sends one LoadGuideProgress broadcast
   * carrying the count.
   */
  public void reportGuideProgress(int completed) {

    Intent intent = new Intent();
    intent.setAction("com.model.services.MainService.LoadGuideProgress");
    intent.putExtra("count", completed);

    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
  }

  /**
   * Reads the same flag as isWorking.
   */
  public static boolean isRunning() {
    return running.get();
  }
}
