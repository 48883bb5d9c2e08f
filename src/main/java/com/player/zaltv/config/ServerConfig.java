/*
 * Keeps the supplied JsonPostClient and Context and, during construction, builds the prefix string
 * and then the suffix string from fixed int tables. Each table entry passes through a chain of
 * XOR, addition and 16-bit rotation steps and yields one char, which is appended in table order.
 * Both fields start null, and TextUtils.isEmpty treats null as empty, so the early-return guards
 * never fire from the constructor and both strings are always built there.
 */
package com.player.zaltv.config;

import android.content.Context;
import android.text.TextUtils;

import com.player.zaltv.model.io.sync.JsonPostClient;

/**
 * Holds the supplied {@link JsonPostClient} and context, together with two values
 * decoded from obfuscated character tables at construction.
 */
public final class ServerConfig {

  public final JsonPostClient source;
  public final Context context;

  public String prefix;
  public String suffix;

  public ServerConfig(final JsonPostClient source, final Context context) {
    this.source = source;
    this.context = context;
    decodePrefix();
    decodeSuffix();
  }

  private void decodeSuffix() {
    if (!TextUtils.isEmpty(suffix)) {
      return;
    }

    suffix = "";
    // The suffix steps also mix in the loop index x, so an equal value at two positions produces
    // two different chars; the prefix steps do not use x.
    final int data[] = {47074, 4090, 4082, 12171, 1922, 26522, 22418, 8106};

    final int len = data.length;
    for (int x = 0; x < len; x++) {
      // Each rotation is masked with 0xffff so every intermediate value stays within one 16-bit
      // UTF-16 code unit before the final cast to char.
      final int data_decoded = ((((data[x] + 1) ^ 0xA848) + 51273) << 13 | (((data[x] + 1) ^ 0xA848) + 51273 & 0xFFFF) >> 3) & 0xffff;
      final int data_decoded_1 = ((((data_decoded + 1 - x) << 7 | (((data_decoded + 1 - x) & 0xffff) >> 9)) & 0xffff) + 1) ^ 0xffff;
      suffix += (char) ((data_decoded_1 << 1 | (data_decoded_1 & 0xffff) >> 15) & 0xffff & 0xffff);
    }
  }

  private void decodePrefix() {
    if (!TextUtils.isEmpty(prefix)) {
      return;
    }

    prefix = "";
    final int data[] = {9466, 13562, 48377, 25849, 36089, 9466, 48377, 25849, 21753, 19705, 13563, 21753, 15610, 1273};

    final int len = data.length;
    for (int x = 0; x < len; x++) {
      final int data_decoded = ((((data[x]) ^ 0x224f) + 55629) << 3 | ((((data[x]) ^ 0x224f) + 55629) & 0xffff) >> 13) & 0xffff;
      final int data_decoded_1 = ((((data_decoded + 1) & 0xffff) >> 14 | (data_decoded + 1) << 2) & 0xffff) + 1;
      prefix += (char) (data_decoded_1 & 0xffff);
    }
  }
}
