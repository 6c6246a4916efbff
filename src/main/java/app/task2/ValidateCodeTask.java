/*
 * Declares a task with no request-sending logic of its own.
 */
package app.task2;

import com.jalvonex.supercarstore.model.ValidateCodeRequest;
import com.jalvonex.supercarstore.task.base.BaseApiTask;

public class ValidateCodeTask extends BaseApiTask<java.lang.Void> {

  /**
   * Static, so one request value is shared by every ValidateCodeTask instance.
   */
  public static ValidateCodeRequest request;

  protected ValidateCodeTask() {
    super(null);
  }
}
