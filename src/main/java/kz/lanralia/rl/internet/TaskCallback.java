/*
 * Single completion hook that DownloadPersons calls instead of its own screen handling.
 */
package kz.lanralia.rl.internet;

public interface TaskCallback {
  void onTaskCompleted();
}
