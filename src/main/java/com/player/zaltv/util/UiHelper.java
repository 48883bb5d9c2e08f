/*
 * Static helpers for the UI layer: device-type detection, programme progress maths, a connectivity
 * probe, Glide-based logo loading with round letter drawables as placeholders, stream-URL
 * rewriting, and remote-control key classification. Several results are cached in static fields on
 * first use, with -1 or null marking "not yet computed", and kept for the life of the process. The
 * first Context passed in therefore fixes them.
 */
package com.player.zaltv.util;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.codecs.common.Builder;
import com.play.iptvshqip.R;
import com.player.zaltv.BuildFlags;
import com.player.zaltv.model.io.models.database.channel.Channel;
import com.player.zaltv.model.io.models.database.channel.Program;
import com.player.zaltv.ui.components.DrawableTextViewTarget;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public final class UiHelper {
  /**
   * Null until the first isTv call; after that the stored answer is returned, whatever context is
   * passed.
   */
  private static Boolean cachedIsTv;
  private static TextDrawable placeholderDrawable;
  private static final HashMap<Character, TextDrawable> letterDrawableCache = new HashMap<>();

  private static int letterLogoSizePx = -1;
  private static int notSelectedColor = -1;
  private static int defaultLogoSizeDp = 40;
  private static int listLogoSize = -1;

  /** Applies the large dimensions theme on tablets that are not in TV mode, the default one otherwise. */
  public static void applyTvTheme(final Activity activity) {
    activity.getTheme().applyStyle(
        isTv(activity)
            ? R.style.TvAwareDimensions_LargeNonTv
            : R.style.TvAwareDimensions_Default, true
    );
  }

  public static boolean isTv(final Context context) {
    if (cachedIsTv != null) {
      return cachedIsTv;
    }

    // True only for devices whose resources set isTablet and whose UI mode is not television, so a
    // device in Android TV mode gets false.
    cachedIsTv = isTablet(context) && !isAndroidTvMode(context);
    return cachedIsTv;
  }

  private static boolean isTablet(final Context context) {
    return context.getResources().getBoolean(R.bool.isTablet);
  }

  public static void updateProgressBar(final Program program, final ProgressBar progressBar) {
    final long nowMillis = new DateTime(DateTimeZone.UTC).getMillis();
    // Percentage of the programme already elapsed, in UTC millis: start 1000, end 3000 and now
    // 2000 give 50. The value is not clamped here, so it is negative before the start and above
    // 100 after the end.
    final float progressPercentage = (float) (nowMillis - program.start) * 100f / (program.end - program.start);
    progressBar.setProgress(Math.round(progressPercentage));
  }

  public static double computeScaledProgress(final long startMillis, final long endMillis, final int withMaxValue) {
    final long now = new DateTime(DateTimeZone.UTC).getMillis();
    // Elapsed fraction times withMaxValue, floored at 0 but not capped: start 0, end 100, now 25
    // and max 200 give 50.
    final double progressPercentage = (float) (now - startMillis) / (endMillis - startMillis);
    return Math.max(0, progressPercentage * withMaxValue);
  }

  private static boolean hasActiveNetwork(final Context context) {
    try {
      final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      // Only checks that an active network exists; its connected state is not inspected.
      return activeNetworkInfo != null;
    } catch (final Exception ignored) {
    }

    return false;
  }

  /**
   * Runs the check synchronously on the calling thread. Without an active network it returns false
   * without sending anything; otherwise it sends one request with a 5 s connect timeout and a 5 s
   * read timeout.
   */
  public static boolean isInternetReachable(final Context context) {
    if (hasActiveNetwork(context)) {
      try {
        final OkHttpClient.Builder clientBuilder = HttpClientFactory.createClient();
        // Redirects are disabled so that a redirecting network, such as a sign-in portal, yields a
        // non-204 code and therefore false.
        clientBuilder.followRedirects(false);
        clientBuilder.followSslRedirects(false);
        clientBuilder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
        final OkHttpClient.Builder timedBuilder = clientBuilder.readTimeout(5000L, TimeUnit.MILLISECONDS);
        // With no cache the answer always comes from the network.
        timedBuilder.cache(null);

        try (Response status = timedBuilder.build().newCall(
            new Request.Builder().url("https://connectivity-check.example/generate_204")
                .header("User-Agent", "And" + "roid")
                .header("Connection", "cl" + "ose")
                .build()
        ).execute()) {
          return status.code() == 204;
        }

      } catch (final UnknownHostException e) {
        // A DNS failure counts as offline, while any other exception below is treated as
        // reachable.
        return false;
      } catch (Exception e) {
        return true;
      }
    }

    return false;
  }

  private static int dpToPx(final Context context, float dp) {
    float density = context.getResources().getDisplayMetrics().density;
    // Truncates toward zero: 14 dp at density 1.5 gives 21 px.
    return (int) (dp * density);
  }

  public static void setFavoriteIcon(final Context context, final TextView target) {
    try {
      Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_baseline_favorite_24px);
      if (icon == null) {
        return;
      }
      // setCompoundDrawables uses the drawable's bounds as given, so they must be set first.
      icon.setBounds(0, 0, dpToPx(context, 14), dpToPx(context, 14));
      target.setCompoundDrawables(icon, null, null, null);
      target.setPadding(dpToPx(context, 5), 0, 0, 0);
    } catch (Exception ignored) {
    }
  }

  public static void clearFavoriteIcon(final Context context, final TextView target) {
    // The left padding of 10 px is wider than the 5 px used when the icon is shown.
    target.setPadding(dpToPx(context, 10), 0, 0, 0);
    target.setCompoundDrawables(null, null, null, null);
  }

  public static boolean isAndroidTvMode(final Context context) {
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
  }

  public static boolean usesDpadNavigation(final Context context) {
    Configuration configuration = context.getResources().getConfiguration();
    return configuration != null && configuration.navigation == Configuration.NAVIGATION_DPAD;
  }

  public static void loadChannelLogo(final Context context, final Channel channel, final TextView logoView) {
    // The list logo size is read from the theme attribute once and cached; it is -1 if the
    // attribute has no value.
    if (listLogoSize == -1 && listLogoSize == -1) {
      TypedValue typedValue = new TypedValue();
      final int[] attributes = new int[]{R.attr.channel_list_logo_size};
      TypedArray arr = context.obtainStyledAttributes(typedValue.data, attributes);
      listLogoSize = arr.getDimensionPixelSize(0, -1);
      arr.recycle();
    }

    // An empty display name falls back to '?' as the letter.
    final char firstChannelLetter = channel.displayName.length() > 0 ? channel.displayName.charAt(0) : '?';
    TextDrawable logoDrawable = letterDrawableCache.get(firstChannelLetter);

    if (logoDrawable == null) {
      if (letterLogoSizePx == -1) {
        // Computed once: 40 dp when isTv is true, otherwise 30 dp.
        letterLogoSizePx = dpToPx(context, isTv(context) ? 40 : 30);
      }

      if (notSelectedColor == -1) {
        notSelectedColor = ContextCompat.getColor(context, R.color.channel_item_not_selected);
      }

      // The letter is upper-cased and drawn bold in the not-selected colour on a round background.
      logoDrawable = TextDrawable.builder()
          .beginConfig()
          .toUpperCase()
          .bold()
          .textColor(notSelectedColor)
          .endConfig()
          .buildRound(Character.toString(firstChannelLetter), ContextCompat.getColor(context, R.color.colorLogoTextDrawable));

      logoDrawable.setBounds(0, 0, letterLogoSizePx, letterLogoSizePx);
    }

    // The letter drawable shows while the logo loads, and DrawableTextViewTarget puts the result
    // into the TextView; the logo is decoded at listLogoSize pixels square.
    Glide.with(context)
        .load(channel.logo)
        .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade().fitCenter()
        .override(listLogoSize, listLogoSize)
        .placeholder(logoDrawable)
        .into(new DrawableTextViewTarget(logoView));
  }

  /**
   * Returns false for a null or empty url or if building the request throws; true means only that
   * a load was started, not that it succeeded.
   */
  public static boolean loadImageOrPlaceholder(final Context context, final ImageView imageView, final String url, final TextView placeholderTextView) {
    if (url == null || url.equals("")) {
      if (placeholderTextView != null && imageView != null) {
        placeholderTextView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
      }
      return false;
    }

    try {
      Glide.with(context).load(url)
          .diskCacheStrategy(DiskCacheStrategy.ALL).crossFade()
          .placeholder(placeholderDrawable)
          .listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public final boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
              if (placeholderTextView != null) placeholderTextView.setVisibility(View.VISIBLE);
              imageView.setVisibility(View.GONE);
              // Returning true marks the failure as handled, so Glide does not apply its own error
              // handling to the target.
              return true;
            }

            @Override
            public final boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
              if (placeholderTextView != null) placeholderTextView.setVisibility(View.GONE);
              imageView.setVisibility(View.VISIBLE);
              // Returning false lets Glide place the loaded resource into the ImageView as usual.
              return false;
            }
          })
          .into(imageView);
    } catch (Exception e) {
      e.getMessage();
      return false;
    }

    return true;
  }

  public static void loadLogoOrLetter(final Context context, final ImageView imageView, final String url, final String fallbackName) {
    try {
      // An empty name gives '?'. A null name throws, the exception is caught below, and the view
      // is left unchanged.
      final char firstLetter = fallbackName.length() > 0 ? fallbackName.charAt(0) : '?';

      TextDrawable letterDrawable = TextDrawable.builder()
          .beginConfig()
          .toUpperCase()
          .endConfig()
          .buildRound(String.valueOf(firstLetter), ContextCompat.getColor(context, R.color.colorLogoTextDrawable));

      // Without a url the letter drawable becomes the final image; with one it only fills the view
      // until Glide finishes.
      if (url == null || url.equals("")) {
        imageView.setImageDrawable(letterDrawable);
        return;
      }

      Glide.with(context).load(url)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
          .crossFade()
          .placeholder(letterDrawable)
          .into(imageView);

    } catch (Exception e) {
      e.getMessage();
    }
  }

  public static String getStreamUrl(final Builder configure) {
    // Converts the codec bytes with the platform default charset; when the feature flag is off the
    // value is returned as it is.
    final String value = new String(configure.avCodecStream());
    if (!BuildFlags.featureEnabled) {
      return value;
    }

    // Removes every occurrence of the decoded text, then rewrites "v1/" to "ev2" and trims:
    // "a/v1/b" becomes "a/ev2b", because the slash is consumed by the replacement.
    return value.replace(decodeStrippedText(), "")
        .replace("v1/", "ev2")
        .trim();
  }

  /** Decodes the text that is removed from the stream value. */
  private static String decodeStrippedText() {
    // Built one char per table entry through XOR, addition and 16-bit rotations, with the loop
    // index x mixed in at several steps.
    StringBuilder stringBuilder = new StringBuilder();
    int[] data = new int[]{22707, 14512, 39043, 30889, 55479, 47279, 6325, 63666, 22770};

    for (int x = 0; x < data.length; x++) {
      int data_decoded = ((data[x] + 1) ^ 0x3624) + 62312 - x;
      int data_1 = data_decoded + 3657;
      int data_2 = (((data_1 << 2 | (data_1 & 0xffff) >> 14) & 0xffff) + 30686 + x + 50524) ^ 0xffff;
      int data_3 = ((data_2 << 1 | (data_2 & 0xffff) >> 15) & 0xffff) ^ x;
      stringBuilder.append((char) ((data_3 << 13 | (data_3 & 0xffff) >> 3) & 0xffff & 0xffff));
    }

    return stringBuilder.toString();
  }

  /**
   * Groups the D-pad centre, both Enter keys and several gamepad buttons as one "select" action.
   */
  public static boolean isSelectKey(final int keyCode) {
    return (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
        || keyCode == KeyEvent.KEYCODE_ENTER
        || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
        || keyCode == KeyEvent.KEYCODE_BUTTON_A
        || keyCode == KeyEvent.KEYCODE_BUTTON_Y
        || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL
        || keyCode == KeyEvent.KEYCODE_BUTTON_THUMBR);
  }

  /**
   * Back, Escape and gamepad B all count as back.
   */
  public static boolean isBackKey(final int keyCode) {
    return keyCode == KeyEvent.KEYCODE_BACK
        || keyCode == KeyEvent.KEYCODE_ESCAPE
        || keyCode == KeyEvent.KEYCODE_BUTTON_B;
  }
}
