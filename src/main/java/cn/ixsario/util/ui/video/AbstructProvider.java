/*
 * Supplies videos, either all of them as a list or one looked up by path.
 */
package cn.ixsario.util.ui.video;

import java.util.List;

public interface AbstructProvider {
    /**
     * 获取所有视频文件
     */
    List<Video> getList();

    Video getVideo(String path);

}
