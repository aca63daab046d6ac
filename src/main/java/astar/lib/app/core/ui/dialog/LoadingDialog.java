/*
 * A plain dialog whose only content is a ProgressBar built in code, with no layout resource.
 */
package astar.lib.app.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A progress indicator shown while a task runs.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
