// Stand-in for the StoriesProgressView library (jp.shts.android.storiesprogressview), which no registry
// serves: a horizontal row of bars, one a story; the current bar fills over the story's duration, then
// the next starts, calling the listener; after the last, onComplete. Only the members the app calls.
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

public class StoriesProgressView extends LinearLayout {

    public interface StoriesListener {
        void onNext();

        void onPrev();

        void onComplete();
    }

    private static final int MAX = 1000;
    private final List<ProgressBar> bars = new ArrayList<>();
    private StoriesListener storiesListener;
    private long storyDuration = 2000L;
    private ValueAnimator animator;
    private int current = -1;

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesCount(int count) {
        stop();
        removeAllViews();
        bars.clear();
        current = -1;
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            lp.setMargins(2, 0, 2, 0);
            addView(bar, lp);
            bars.add(bar);
        }
    }

    /**
     * Only stores the value, which play() reads each time a story starts, so in this stub it may
     * be set before or after setStoriesCount; the library instead applies the duration to the bars
     * that already exist, so there it has to follow setStoriesCount.
     */
    public void setStoryDuration(long duration) {
        storyDuration = duration;
    }

    public void setStoriesListener(StoriesListener listener) {
        storiesListener = listener;
    }

    /** Starts the first story; with no stories this throws IndexOutOfBoundsException, as the app expects. */
    public void startStories() {
        play(0);
    }

    /** Finishes the current story and moves on. */
    public void skip() {
        if (current < 0) return;
        finishCurrent();
    }

    /** Goes back one story (restarts the first). */
    public void reverse() {
        if (current < 0) return;
        if (current == 0) {
            play(0);
            return;
        }
        play(current - 1);
        if (storiesListener != null) storiesListener.onPrev();
    }

    public void pause() {
        if (animator != null) animator.pause();
    }

    public void resume() {
        if (animator != null) animator.resume();
    }

    public void destroy() {
        stop();
        current = -1;
    }

    private void play(int index) {
        stop();
        final ProgressBar bar = bars.get(index);
        current = index;
        for (int i = 0; i < bars.size(); i++) {
            bars.get(i).setProgress(i < index ? MAX : 0);
        }
        animator = ValueAnimator.ofInt(0, MAX);
        animator.setDuration(storyDuration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                bar.setProgress((Integer) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                finishCurrent();
            }
        });
        animator.start();
    }

    private void finishCurrent() {
        stop();
        bars.get(current).setProgress(MAX);
        if (current + 1 < bars.size()) {
            play(current + 1);
            if (storiesListener != null) storiesListener.onNext();
        } else {
            current = -1;
            if (storiesListener != null) storiesListener.onComplete();
        }
    }

    private void stop() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }
}
