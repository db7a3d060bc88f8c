/*
 * Brings the local repro soft files up to date with the cloud list, one download at a time.
 * startDownload asks EventBusCloud for the list. The list handler keeps one model's entries, drops
 * those whose local file is current, and queues a request for each remaining one in
 * mListUndownload. doDownload posts the head of that queue, and each download result saves the
 * file and its info and then calls doDownload again, so requests run strictly one after another.
 * The listener hears true once the queue empties and false on the first failed list or download.
 */
package com.ralvivia.miimonitor.fragment.repro.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud.PostGetListReproSoftInfo;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud.PostGetReproSoftMot;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud.ResultGetListReproSoftInfo;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud.ResultGetReproSoftMot;
import com.ralvivia.miimonitor.cloud.gson.MyGson.ReproSoftInfo;
import com.ralvivia.miimonitor.cloud.utility.UtilFiles;
import com.ralvivia.miimonitor.fragment.settings2.download.UtilXorEncrypt;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ReproDownloadManager {

  private Context mContext;
  /**
   * Pending download requests in cloud-list order; the head is the one in flight.
   */
  @NonNull private ArrayList<PostGetReproSoftMot> mListUndownload = new ArrayList<>();
  private OnDownloadedListener mOnDownloadedListener;

  public ReproDownloadManager(Context mContext) {
    this.mContext = mContext;
  }

  public void startDownload() {
    EventBusCloud.get().post(new PostGetListReproSoftInfo());
  }

  @Subscribe public void onGetListReproSoftInfo(ResultGetListReproSoftInfo result) {
    if (!result.isSuccess || result.reproSoftInfo == null) {
      if (mOnDownloadedListener != null) {
        mOnDownloadedListener.onDownloaded(false);
      }
      return;
    }
    ArrayList<File> files = UtilFiles.getReproFiles(mContext);

    ArrayList<ReproSoftInfo> listReproSoftInfo = new ArrayList<>();
    for (ReproSoftInfo info : result.reproSoftInfo) {
      // Only entries with this one model name are considered.
      if (TextUtils.equals(info.ModelName, "HRM3000")) {
        listReproSoftInfo.add(info);
      }
    }

    // skip entries whose local file is not older than the registered date
    ArrayList<ReproSoftInfo> listReal = new ArrayList<>(listReproSoftInfo);
    for (ReproSoftInfo info : listReproSoftInfo) {
      for (File file : files) {
        // Compares names with everything from the first dot removed, e.g. soft.v1.mot matches
        // FileName soft.
        String name = file.getName().replaceAll("\\..*", "");
        if (TextUtils.equals(name, info.FileName)) {
          long lastModified = file.lastModified();

          // If RegiDate fails to parse, t stays 0 and any matching local file counts as current.
          long t = 0;
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
          try {
            Date d = sdf.parse(info.RegiDate);
            t = d.getTime();
          } catch (Exception e) {
            e.printStackTrace();
          }

          // An entry is dropped at the first matching file whose modified time is not before the
          // registered date.
          if (lastModified >= t) {
            listReal.remove(info);
            break;
          }
        }
      }
    }

    // The queue is rebuilt from scratch for each list result.
    mListUndownload.clear();
    for (ReproSoftInfo rs : listReal) {
      PostGetReproSoftMot post = new PostGetReproSoftMot();
      post.reproSoftInfo = rs;
      post.name = rs.FileName;
      mListUndownload.add(post);
    }

    doDownload();
  }

  private void log(String message) {
  }

  private void doDownload() {
    log(String.format(Locale.US, "doDownload. rest %d", mListUndownload.size()));
    // An empty queue, including one that was empty from the start, reports success.
    if (mListUndownload.size() == 0) {
      if (mOnDownloadedListener != null) {
        mOnDownloadedListener.onDownloaded(true);
      }
      return;
    }

    PostGetReproSoftMot post = mListUndownload.get(0);
    EventBusCloud.get().post(post);
  }

  @Subscribe public void onGetReproSoftMot(ResultGetReproSoftMot result) {
    log("doDownload " + result.isSuccess);
    if (result.isSuccess) {
      PostGetReproSoftMot post = result.post;
      String fileName = String.format("%s.mot", post.name);
      // The payload is passed through UtilXorEncrypt before being saved under the entry name with
      // a .mot suffix.
      byte[] data = UtilXorEncrypt.endecrypt(result.data);
      UtilFiles.saveReproFile(mContext, fileName, data);

      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
      SharedPreferences.Editor e = sp.edit();
      // The entry's info is stored as JSON under a key built from its name, so a later download of
      // the same name replaces it.
      String key = String.format("PREFKEY_REPRO_FILE_%s", post.name);
      String value = new Gson().toJson(post.reproSoftInfo);
      e.putString(key, value);
      e.apply();

      // Removing the answered request makes the next doDownload post the following one.
      mListUndownload.remove(post);
    } else {
      // On failure the run stops and reports false.
      if (mOnDownloadedListener != null) {
        // The unfinished requests stay in mListUndownload until the next list result rebuilds it.
        mOnDownloadedListener.onDownloaded(false);
      }
      return;
    }
    doDownload();
  }

  public void setOnDownloadedListener(OnDownloadedListener listener) {
    mOnDownloadedListener = listener;
  }

  public interface OnDownloadedListener {
    void onDownloaded(boolean isSuccess);
  }
}
