package animation;

import android.animation.Animator;
import android.view.View;

/**
 * 单个View动画生成接口
 *
 */

public interface AnimatorProvider {


    /**
     * 获取动画
     */
    public Animator[] getAnimators(View target);
}
