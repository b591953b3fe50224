/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. Each step records a PlaylistStatus in a
 * volatile field and in private SharedPreferences, so other components can poll it through
 * readStatus and its helpers without binding to the service. A loaded or expanded playlist becomes
 * the static current playlist, which a later expand or save reads, so those requests depend on an
 * earlier load or setCurrentPlaylist. Cancel requests are handled on the main thread in
 * onStartCommand, which flags the running loader or expander while the worker is busy.
 */
package com.ixlerel.dev529041.app730842;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1589212314_64cbff7371_PlaylistManager extends IntentService {

    /**
     * PM is both the SharedPreferences file name and the prefix of every action and broadcast
     * name. The extra keys use a different prefix, so changing one does not change the other.
     */
    private static final String PM = "com.ixlerel.dev529041.app730842.Audioplayer_1589212314_64cbff7371.PlaylistManager";
    private static final String ACTION_LOAD = PM+".action.LOAD";
    private static final String ACTION_SAVE = PM+".action.SAVE";
    private static final String ACTION_EXPAND = PM+".action.EXPAND";
    private static final String ACTION_CANCEL = PM+".action.CANCEL";
    private static final String BROADCAST_PLAYLIST_LOADED = PM+".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PM+".broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = PM+".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PM+".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = PM+".broadcast.ERROR";
    private static final String PLAYLIST_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.PLAYLIST_ID";
    private static final String FILENAME = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILENAME";
    private static final String STATUS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.STATUS";
    /**
     * S_STATUS is the preference key under which the status name is stored. It is separate from
     * the STATUS extra carried in broadcasts.
     */
    private static final String S_STATUS = "STATUS";
    private static final String FILES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_AFTER_EXPANDING = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String MAX_AGE_MILLISECS = "com.ixlerel.dev529041.app730842.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Each action and broadcast string here is built as PM followed by a dot, so a receiver can
     * match all of them by this prefix.
     */
    public static String getActionPrefix(){
        return PM + ".";
    }

    /**
     * A max age of 0 makes loadPlaylist treat any saved timestamp as fresh. Without this extra,
     * onHandleIntent would fall back to a 24-hour limit.
     */
    static Intent createLoadIntent(Context c, String filename){
        Intent i = new Intent(ACTION_LOAD, null, c, Audioplayer_1589212314_64cbff7371_PlaylistManager.class);
        i.putExtra(FILENAME, filename);
        i.putExtra(MAX_AGE_MILLISECS, 0L);
        return i;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. saveStatus writes the text with name(), so
     * valueOf maps it back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper cw){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PM, Context.MODE_PRIVATE);
        if(prefs != null){
            if(prefs.contains(S_STATUS)){
                status = PlaylistStatus.valueOf(prefs.getString(S_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * The current playlist is static, so it outlives each service instance and is the input that
     * an expand or save request works on.
     */
    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist p){
        currentPlaylist = p;
    }

    /**
     * These checks read the persisted status rather than the instance field. They work from any
     * component holding a Context, even when the service is not running, and they still report the
     * status a stopped service left behind.
     */
    static boolean isExpanding(ContextWrapper cw){
        return (readStatus(cw) == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper cw){
        PlaylistStatus stat = readStatus(cw);
        return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper cw){
        PlaylistStatus stat = readStatus(cw);
        return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
    }

    private static Playlist currentPlaylist;
    /**
     * onStartCommand and onDestroy use these fields on the main thread while onHandleIntent uses
     * them on the worker thread, so volatile makes each write visible across the two.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader fileTask;
    private volatile Playlist.PlaylistExpander expandTask;
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    public Audioplayer_1589212314_64cbff7371_PlaylistManager() {
        super("Audioplayer_1589212314_64cbff7371_PlaylistManager");
    }

    /**
     * Keeps the in-memory status, which broadcastError and onDestroy read, in step with the
     * persisted one that readStatus reads.
     */
    private void updateStatus(PlaylistStatus newStatus){
        status = newStatus;
        saveStatus(S_STATUS, newStatus);
    }

    private void saveStatus(String statusKey, PlaylistStatus status){
        SharedPreferences prefs = getSharedPreferences(PM, Context.MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString(statusKey, status.name());
                // commit writes synchronously, so the new status is stored before the caller sends
                // its broadcast, and a receiver calling readStatus sees it.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(String filename){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Carries the current status name so a receiver can tell which step failed, for example
     * ERROR_SAVING or CANCELLED_EXPANDING. The filename and playlist id are attached only when
     * known.
     */
    private void broadcastError(String filename, String playlistId){
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        if(filename != null) intent.putExtra(FILENAME, filename);
        if(playlistId != null) intent.putExtra(PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every outcome, errors included, is reported through this manager, so it has to exist
        // before any intent is handled.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread even while onHandleIntent is busy with an
            // earlier intent, so a cancel takes effect at once instead of waiting in the queue
            // behind the work it should stop. The intent is still passed to super and later
            // reaches onHandleIntent, which has no branch for it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(fileTask != null) fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if(expandTask != null) expandTask.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is not cut off. A load is cancelled
        // only when its loader is still pending or running.
        if(status != PlaylistStatus.SAVING){
            if(fileTask != null && (fileTask.isPending() || fileTask.isRunning())){
                fileTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status is.
        if(expandTask != null && (expandTask.isPending() || expandTask.isRunning())){
            expandTask.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, and loadPlaylist replaces it with FRESH, STALE,
                // NOT_FOUND or ERROR_LOADING. If the loader ends failed without throwing, LOADING
                // is the status the not-loaded broadcast reports.
                updateStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME);
                // Without the extra the limit is 24 hours, which is 86,400,000 ms.
                // createLoadIntent passes 0, which accepts any age.
                final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS, 24L*3600L*1000L);
                // A null or empty filename fails at once, without creating a loader.
                if (filename == null || "".equals(filename)){
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }else{
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);
                    // A cancel seen after the load overrides whatever status loadPlaylist stored,
                    // even when a playlist was read. The caller then gets CANCELLED_LOADING and
                    // the current playlist is left unchanged.
                    if(cancelled || (fileTask != null && fileTask.isCancelled()) || (expandTask != null && expandTask.isCancelled())){
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }else{
                        if(pl != null){
                            if(pl != null){
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced before the broadcast, so a
                                // receiver calling getCurrentPlaylist gets the new one.
                                currentPlaylist = pl;
                                broadcastIntent.putExtra(FILENAME, filename);
                                broadcastIntent.putExtra(PLAYLIST_ID, pl.id);
                                broadcastManager.sendBroadcast(broadcastIntent);
                            }
                        }else{
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status left by loadPlaylist says why nothing was returned: STALE
                            // when the saved timestamp is older than the max age, NOT_FOUND when
                            // the file is missing.
                            broadcastIntent.putExtra(STATUS, status.name());
                            broadcastIntent.putExtra(FILENAME, filename);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                updateStatus(PlaylistStatus.EXPANDING);
                // With no current playlist, the request ends with ERROR_EXPANDING and no playlist
                // id.
                final Playlist playlist = currentPlaylist;
                if(playlist != null){
                    final String playlistId = playlist.id;
                    // Each of the four ids must name a string-array resource. An absent extra
                    // gives 0, and getStringArray throws Resources.NotFoundException for an id it
                    // cannot resolve; nothing in this method catches that exception.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    String toFileName = intent.getStringExtra(FILENAME);
                    // Only an empty name turns saving off. For example, with FILENAME absent and
                    // SAVE_AFTER_EXPANDING true, the null name passes this test, and savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !("".equals(toFileName)) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    Playlist newPl = null;
                    // The flag is sampled once. A cancel that arrived before this request then
                    // reports CANCELLED_EXPANDING immediately, and the later branches, guarded by
                    // the same value, do not report a second outcome.
                    final boolean cancelledAtStart = cancelled;
                    if(cancelledAtStart){
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    }else if(playlist != null){
                        Resources r = getResources();
                        if(r != null){
                            expandTask = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                            if(expandTask != null){
                                String[] filesAry = r.getStringArray(filesResId);
                                String[] titlesAry = r.getStringArray(titlesResId);
                                String[] descriptionsAry = r.getStringArray(descriptionsResId);
                                String[] trackTypesAry = r.getStringArray(trackTypesResId);
                                // The art URL is copied from the source playlist before expand
                                // builds the new one.
                                expandTask.artUrl = playlist.artUrl;
                                Playlist.PlaylistExpander ex = expandTask.expand(filesAry, titlesAry, descriptionsAry, trackTypesAry);
                                newPl = ex.build();
                            }
                        }
                    }
                    // A cancel that reached the expander while it was running wins over any
                    // playlist it built.
                    if(!cancelledAtStart && expandTask != null && expandTask.isCancelled()){
                        // Cancelled
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if(newPl != null){
                        // EXPANDED is stored before AudioService is told and before the broadcast
                        // goes out. A following save then moves the status on to SAVING, and from
                        // there to SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the expanded playlist.
                        AudioService.onPlaylistExpanded(newPl);
                        if(newPl != null){
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPl;
                            broadcastIntent.putExtra(PLAYLIST_ID, newPl.id);
                            broadcastManager.sendBroadcast(broadcastIntent);
                        }
                        if(saveAfterExpanding){
                            savePlaylist(newPl, toFileName);
                        }
                    } else if(!cancelledAtStart) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again, then SAVED or ERROR_SAVING, and saves whatever
                // playlist is current at this moment.
                updateStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME));
            }
        }
    }
    /**
     * Used by both the save request and save-after-expand. The loader is kept in fileTask while
     * the status is SAVING, and that status is what makes onDestroy leave the write running.
     */
    private void savePlaylist(Playlist pl, String toFileName){
        if(pl == null || "".equals(toFileName) || toFileName == null){
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(toFileName, null);
        } else {
            updateStatus(PlaylistStatus.SAVING);
            fileTask = new Playlist.PlaylistLoader(pl);
            if(fileTask != null){
                try {
                    // Only IOException is caught here. The status becomes SAVED only after save
                    // returns normally.
                    fileTask.save(this, toFileName);
                    updateStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(toFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                    updateStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(toFileName, null);
                }
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded and is fresh. A stale, missing, failed or
     * cancelled load returns null, with the reason left in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis){
        Playlist pl = null;
        fileTask = new Playlist.PlaylistLoader();
        if(fileTask != null){
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the age.
                long now = System.currentTimeMillis();
                fileTask.load(this, filename);
                if(!fileTask.isCancelled() && !fileTask.isFailed()){
                    // Example: a timestamp one hour before now gives age = 3,600,000, within the
                    // 86,400,000 default, so the playlist is FRESH. A negative age, meaning a future
                    // timestamp, is STALE unless the max age is 0 or less.
                    long age = now - fileTask.timestamp;
                    // Fresh when no max age is given or the age lies within it
                    if(maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)){
                        // Only a fresh playlist is read and passed to AudioService; a stale one is
                        // never read.
                        pl = fileTask.read(this);
                        updateStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(pl);
                    }else{
                        updateStatus(PlaylistStatus.STALE);
                    }
                }
            }catch(FileNotFoundException e){
                // This catch must come before the IOException one, because FileNotFoundException
                // is its subclass. A missing file is reported as NOT_FOUND without printing a
                // stack trace.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }catch(IOException e){
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return pl;
    }
}
