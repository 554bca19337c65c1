/*
 * Refreshes the lyric fragment's now-playing panel from PlaybackQueue and PlaybackController.
 * Every run writes the queue position and source title. A full restyle happens only when the
 * current song differs from the fragment's currentSong. The restyle picks a dominant color and
 * derives light or dark control colors from it. It then restyles text, seek bar and buttons,
 * stack-blurs the artwork into the background when its cache key changed, and fades or sets the
 * translucent overlay. Fields on the fragment carry this state from one run to the next.
 */
package app.player.listeners;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import app.artwork.AppUtils;
import app.artwork.ArtworkLoader;
import app.artwork.ThemeUtils;
import app.audio.library.Song;
import app.playback.PlaybackController;
import app.playback.PlaybackQueue;

import com.peldero.frannyplayer.MyApp;
import com.peldero.frannyplayer.R;

public final class UpdateNowPlayingTask implements Runnable {

	public final LyricFragment fragment;

	public UpdateNowPlayingTask(final LyricFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		final LyricFragment lyricFragment = fragment;

		final Song item = PlaybackQueue.getCurrentSong();
		// With no current song the run does nothing, and each label keeps what an earlier run set.
		if (item != null) {
			// 播放列表中的当前位置
			final int index = PlaybackQueue.indexOfCurrentSong();
			// The index is zero-based, so the third song of twelve shows "3 / 12"; an index of -1
			// would read "0 / 12".
			final String orderInfo = (index + 1) + " / " + PlaybackQueue.queueSize();
			final TextView orderTv = lyricFragment.orderText;
			if (orderTv != null) {
				orderTv.setText(orderInfo);
			}

			final TextView playingFromTextView = lyricFragment.playingFromText;
			if (playingFromTextView != null) {
				// 播放列表名称
				playingFromTextView.setText(PlaybackQueue.sourceTitle);
			}

			if (!item.equals(lyricFragment.currentSong)) {
				// In dark theme the artwork is not consulted and black is used. The same
				// dominantColor later feeds the overlay color.
				int dominantColor = ThemeUtils.isDarkTheme() ? Color.BLACK : ArtworkLoader.getDominantColor(item, lyricFragment.isTabletLayout);

				lyricFragment.lightIcons = ArtworkLoader.isDarkColor(dominantColor);
				// controlsColor is white when the dominant color counts as dark, else the fixed
				// 0xFF13434F. lightIcons is stored on the fragment so it can be read outside this
				// run.
				final int controlsColor = lyricFragment.lightIcons ? Color.WHITE : 0xFF13434F;

				final TextView orderTextView = lyricFragment.orderText;
				if (orderTextView != null) {
					orderTextView.setTextColor(controlsColor);
				}

				final TextView playingFromTextViewCol = lyricFragment.playingFromText;
				if (playingFromTextViewCol != null) {
					playingFromTextViewCol.setTextColor(controlsColor);
				}

				// 决定是否淡入变换歌曲名
				lyricFragment.titleVisible = lyricFragment.currentSong != null && !lyricFragment.currentSong.title.equals(item.title);
				// 决定是否淡入变换作者名
				lyricFragment.artistVisible = lyricFragment.currentSong != null && !lyricFragment.currentSong.artistName.equals(item.artistName);
				// This assignment must come after the two flags above, which compare the previous
				// song's title and artist with the new ones; afterwards they would always match.
				// With no previous song, both flags stay false.
				lyricFragment.currentSong = item;

				final TextView titleTextView = lyricFragment.titleText;
				if (titleTextView != null) {
					titleTextView.setText(item.title);
					titleTextView.setTextColor(controlsColor);
				}

				final TextView artistNameTextView = lyricFragment.artistText;
				if (artistNameTextView != null) {
					artistNameTextView.setText(item.artistName);
					artistNameTextView.setTextColor(lyricFragment.lightIcons ? 0xFFDCDCDC : 0xFF114653);
				}

				// 歌词文本颜色
				final TextView lyricTextView = lyricFragment.lyricText;
				if (lyricTextView != null) {
					lyricTextView.setTextColor(lyricFragment.lightIcons ? 0xFFF0F0F0 : 0xFF114653);
				}

				// 资源访问
				final Resources resources = MyApp.instance.getResources();

				// 进度条
				if (lyricFragment.seekBar != null) {
					final Drawable seekBarDrawable = ResourcesCompat.getDrawable(resources, lyricFragment.lightIcons ? R.drawable.bs_content_seekbar_light : R.drawable.bs_content_seekbar_dark, null);
					lyricFragment.seekBar.setProgressDrawable(seekBarDrawable);
					// The max and the total-time label both come from item.trackNumber, while
					// progress comes from PlaybackController.getPosition(). The thumb sits at
					// their ratio, so the two values must share a unit.
					lyricFragment.seekBar.setMax(item.trackNumber);
					lyricFragment.seekBar.setProgress(PlaybackController.getPosition());

					final ColorFilter colorFilter = new PorterDuffColorFilter(controlsColor, PorterDuff.Mode.SRC_IN);
					lyricFragment.seekBar.getThumb().setColorFilter(colorFilter);
				}
				final TextView totalTimeTextView = lyricFragment.totalTime;
				if (totalTimeTextView != null) {
					totalTimeTextView.setTextColor(controlsColor);
					totalTimeTextView.setText(AppUtils.formatDuration(item.trackNumber));
				}

				final TextView elapsedTimeTextView = lyricFragment.elapsedTime;
				if (elapsedTimeTextView != null) {
					elapsedTimeTextView.setTextColor(controlsColor);
				}

				// 播放按钮
				final int playButtonIconId;
				final int playImageContentDescId;
				final int prevButtonIconId = lyricFragment.lightIcons ? R.drawable.ic_play_button_prev_light : R.drawable.ic_play_button_prev_dark;
				// The button shows the action a tap would take: the pause icon and description
				// while playing, the play ones otherwise.
				if (PlaybackController.isPlaying()) {
					// 暂停
					playImageContentDescId = R.string.content_description_button_pause;
					playButtonIconId = lyricFragment.lightIcons ? R.drawable.ic_play_button_pause_light : R.drawable.ic_play_button_pause_dark;
				} else {
					// 播放
					playImageContentDescId = R.string.content_description_button_play;
					playButtonIconId = lyricFragment.lightIcons ? R.drawable.ic_play_button_play_light : R.drawable.ic_play_button_play_dark;
				}
				final ImageButton bottomSheetPlayButton = lyricFragment.playButton;
				if (bottomSheetPlayButton != null) {
					bottomSheetPlayButton.setContentDescription(resources.getString(playImageContentDescId));
				}
				final int nextButtonIconId = lyricFragment.lightIcons ? R.drawable.ic_play_button_next_light : R.drawable.ic_play_button_next_dark;
				// The two arrays pair by index (prev, play, next), so their orders must match.
				ArtworkLoader.setButtonImages(new ImageView[]{lyricFragment.prevButton, lyricFragment.playButton, lyricFragment.nextButton}, new int[]{prevButtonIconId, playButtonIconId, nextButtonIconId});

				final ImageView lyricButton = lyricFragment.lyricButton;
				if (lyricButton != null) {
					int colorId = lyricFragment.lightIcons ? R.color.button_inner_light : R.color.button_inner_dark;
					final Drawable drawable = lyricButton.getDrawable();

					if (drawable != null) {
						// Only the lyric button keeps its drawable and is tinted in place; wrap
						// lets DrawableCompat apply the tint on older platform versions too.
						DrawableCompat.wrap(drawable).setTint(MyApp.instance.getResources().getColor(colorId));
					}
				}

				// 我的收藏按钮
				lyricFragment.updateFavoriteButton();

				// 顺序按钮
				final TextView sortButton = lyricFragment.sizeButton;
				if (sortButton != null) {
					sortButton.setTextColor(controlsColor);
					sortButton.setBackground(ArtworkLoader.createRoundedDrawableWithStroke(0, 20, 1.0F, controlsColor));
				}

				final TextView editLyricButton = lyricFragment.editLyricButton;
				if (editLyricButton != null) {
					editLyricButton.setTextColor(controlsColor);
					editLyricButton.setBackground(ArtworkLoader.createRoundedDrawableWithStroke(0, 20, 1.0F, controlsColor));
				}

				// 循环按钮
				lyricFragment.updateRepeatButton();

				// 随机按钮
				lyricFragment.updateShuffleButton(resources);

				// 根据歌词时间更新歌词
				lyricFragment.reloadLyric();

				// 当前歌词背景 Key 值
				final String path = ArtworkLoader.memoryCacheKey(item);
				final String currentBackgroundArtworkKey = lyricFragment.currentLyric;
				// currentLyric holds the cache key of the artwork last blurred into the
				// background, and when it equals the new key the blur is skipped. It must not be
				// null here, or equals throws.
				if (!currentBackgroundArtworkKey.equals(path)) {
					final Bitmap thumbnail = ArtworkLoader.getThumbnailOrLoad(item);
					// With no thumbnail, the old background and currentLyric stay as they were.
					if (thumbnail != null) {
						// 对封面做堆栈模糊，作为背景
						final Bitmap scaledBitmap = thumbnail.copy(thumbnail.getConfig(), true);
						final int width = scaledBitmap.getWidth();
						final int height = scaledBitmap.getHeight();
						// The window is div = 2 * rad + 1 = 11 pixels wide, weighted
						// 1,2,3,4,5,6,5,4,3,2,1 from edge to center to edge.
						final int div = 11;

						final int length = width * height;
						final int[] pix = new int[length];
						scaledBitmap.getPixels(pix, 0, width, 0, 0, width, height);

						final int wm = width - 1;
						final int hm = height - 1;
						final int wh = length;
						final int rad = 5;
						final int radplus1 = 6;
						final int[] vmin = new int[Math.max(width, height)];
						// This is a lookup table for a weighted sum divided by 36, the total of
						// those weights. The largest sum, 255 * 36, stays below the table's 256 *
						// 36 entries; for example, a sum of 3600 maps to 100.
						final int[] div2 = new int[256 * radplus1 * radplus1];
						for (int i = 0; i < div2.length; i++) div2[i] = i / (radplus1 * radplus1);

						final int[] r = new int[wh];
						final int[] g = new int[wh];
						final int[] b = new int[wh];
						final int[][] stack = new int[rad * 2 + 1][3];

						// The horizontal pass handles one row per iteration despite the name x. It
						// reads packed pixels from pix and writes averaged channels into r, g and
						// b at the running index yw.
						for (int x = 0, yw = 0; x < height; x++) {
							int rinsum = 0;
							int ginsum = 0;
							int binsum = 0;
							int routsum = 0;
							int goutsum = 0;
							int boutsum = 0;
							int rsum = 0;
							int gsum = 0;
							int bsum = 0;

							// This primes the window for column 0. Indices clamp, so column 0
							// fills the six slots from -5 to 0. outsum takes the left half with
							// the center, insum takes the right half, and sum holds the weighted
							// total.
							for (int i = -rad; i <= rad; i++) {
								final int p = pix[yw + Math.min(wm, Math.max(i, 0))];
								final int[] sir = stack[i + rad];
								sir[0] = (p & 0xff0000) >> 16;
								sir[1] = (p & 0x00ff00) >> 8;
								sir[2] = (p & 0x0000ff);
								final int rbs = radplus1 - Math.abs(i);
								rsum += sir[0] * rbs;
								gsum += sir[1] * rbs;
								bsum += sir[2] * rbs;

								if (i > 0) {
									rinsum += sir[0];
									ginsum += sir[1];
									binsum += sir[2];
								} else {
									routsum += sir[0];
									goutsum += sir[1];
									boutsum += sir[2];
								}
							}

							int stackpointer = rad;
							final int rowStart = yw;
							// Each step writes the average, then slides one pixel right.
							// Subtracting outsum lowers each left-side weight by one, and the
							// oldest slot is refilled with the pixel rad + 1 ahead.
							for (int pixelsX = 0; pixelsX < width; ++pixelsX) {
								r[yw] = div2[rsum];
								g[yw] = div2[gsum];
								b[yw] = div2[bsum];
								rsum -= routsum;
								gsum -= goutsum;
								bsum -= boutsum;

								// This is the slot of the window's oldest pixel: with stackpointer
								// 5 it is (5 - 5 + 11) % 11 = 0.
								final int stackstart = (stackpointer - rad + div) % div;
								final int[] sir = stack[stackstart % div];
								routsum -= sir[0];
								goutsum -= sir[1];
								boutsum -= sir[2];

								// vmin holds the clamped source column; row 0 fills it, and every
								// later row reuses it.
								if (x == 0) vmin[pixelsX] = Math.min(pixelsX + rad + 1, wm);
								final int p = pix[rowStart + vmin[pixelsX]];
								sir[0] = (p & 0xff0000) >> 16;
								sir[1] = (p & 0x00ff00) >> 8;
								sir[2] = (p & 0x0000ff);
								rinsum += sir[0];
								ginsum += sir[1];
								binsum += sir[2];
								rsum += rinsum;
								gsum += ginsum;
								bsum += binsum;
								stackpointer = (stackpointer + 1) % div;
								final int[] sir2 = stack[(stackpointer % div)];
								routsum += sir2[0];
								goutsum += sir2[1];
								boutsum += sir2[2];
								rinsum -= sir2[0];
								ginsum -= sir2[1];
								binsum -= sir2[2];
								yw++;
							}
						}

						// The vertical pass blurs r, g and b down each column and writes the
						// result into pix, keeping each pixel's original alpha byte.
						for (int x = 0; x < width; x++) {
							int rinsum = 0;
							int ginsum = 0;
							int binsum = 0;
							int routsum = 0;
							int goutsum = 0;
							int boutsum = 0;
							int rsum = 0;
							int gsum = 0;
							int bsum = 0;
							// yp starts five rows above the top, so Math.max clamps the first six
							// slots to row 0. yp stops advancing once i reaches hm, so images of
							// five rows or fewer repeat their last row.
							int yp = -rad * width;

							for (int i = -rad; i <= rad; i++) {
								final int yi = Math.max(0, yp) + x;
								final int[] sir = stack[i + rad];
								sir[0] = r[yi];
								sir[1] = g[yi];
								sir[2] = b[yi];
								final int rbs = radplus1 - Math.abs(i);
								rsum += r[yi] * rbs;
								gsum += g[yi] * rbs;
								bsum += b[yi] * rbs;
								if (i > 0) {
									rinsum += sir[0];
									ginsum += sir[1];
									binsum += sir[2];
								} else {
									routsum += sir[0];
									goutsum += sir[1];
									boutsum += sir[2];
								}
								if (i < hm) {
									yp += width;
								}
							}

							int yi = x;
							int stackpointer = rad;
							for (int y = 0; y < height; y++) {
								pix[yi] = (pix[yi] & 0xff000000) | (div2[rsum] << 16) | (div2[gsum] << 8) | div2[bsum];
								rsum -= routsum;
								gsum -= goutsum;
								bsum -= boutsum;

								final int stackstart = stackpointer - rad + div;
								final int[] sir = stack[stackstart % div];
								routsum -= sir[0];
								goutsum -= sir[1];
								boutsum -= sir[2];

								// vmin is refilled here with row offsets: source row y + 6,
								// clamped to the last row, times width. Column 0 fills it for all
								// later columns.
								if (x == 0) vmin[y] = Math.min(y + radplus1, hm) * width;
								final int p = x + vmin[y];
								sir[0] = r[p];
								sir[1] = g[p];
								sir[2] = b[p];
								rinsum += sir[0];
								ginsum += sir[1];
								binsum += sir[2];
								rsum += rinsum;
								gsum += ginsum;
								bsum += binsum;
								stackpointer = (stackpointer + 1) % div;
								final int[] sir2 = stack[stackpointer];
								routsum += sir2[0];
								goutsum += sir2[1];
								boutsum += sir2[2];
								rinsum -= sir2[0];
								ginsum -= sir2[1];
								binsum -= sir2[2];
								yi += width;
							}
						}

						scaledBitmap.setPixels(pix, 0, width, 0, 0, width, height);
						ArtworkLoader.clearImage(lyricFragment.imageView);

						final AppCompatImageView imageView = lyricFragment.imageView;
						if (imageView != null) {
							imageView.setImageBitmap(scaledBitmap);
						}

						lyricFragment.currentLyric = path;
					}
				}

				// 用于控制歌词过渡
				if (lyricFragment.pendingScrollReset) {
					// home is true when the background now matches the new artwork, whether it was
					// just blurred or already matched. It is false only when no thumbnail was
					// found.
					boolean home = lyricFragment.currentLyric.equals(path);

					// This is read before backgroundColor is replaced, so the fade starts from the
					// old overlay color.
					final int startColor = lyricFragment.backgroundColor;
					// 最终背景颜色
					final int endColor = ColorUtils.setAlphaComponent(dominantColor, 192);
					// 过渡 (0 -> 1)
					final ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
					// 颜色变换
					animator.addUpdateListener(new LyricFadeUpdateListener(lyricFragment, home, startColor, endColor));
					// 动画
					animator.addListener(new FadeInAnimatorListener2(lyricFragment, endColor));
					// backgroundColor takes endColor right after start, so the next song change
					// fades from this target, not from a mid-animation color.
					animator.setDuration(500L);
					// 开始
					animator.start();
					// 最终背景颜色
					lyricFragment.backgroundColor = endColor;
				} else if (lyricFragment.overlapView != null) {
					// Without a pending transition, the overlay jumps straight to the dominant
					// color at alpha 192 of 255, about 75% opaque. With no overlapView neither
					// branch runs, and backgroundColor keeps its old value.
					int backgroundColor = ColorUtils.setAlphaComponent(dominantColor, 192);
					// 背景颜色
					lyricFragment.backgroundColor = backgroundColor;
					lyricFragment.overlapView.setBackgroundColor(backgroundColor);
				}
			}
		}
	}
}
