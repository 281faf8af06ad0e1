/*
 * Four commands a handler takes, each given the caller's data bundle.
 */
package unnamed;

import android.os.Bundle;

/**
 * 第三方应用发来的一条命令：运行、取消、查询、停止
 */
public interface CommandHandler {

    void run(Bundle data);

    void cancel(Bundle data);

    void query(Bundle data);

    void stop(Bundle data);
}
