/*
 * Handles a cast prompt: on accept or dismiss, if zzai.a passes for the session, registers
 * zzai.b's result with CastApiHelper and schedules an accept or dismiss task.
 */
package unnamed;

import com.google.android.gms.internal.cast.zzai;

public final class CastDialogCallback implements CastPromptListener {
    public final zzai castSession;

    public CastDialogCallback(zzai session) {
        this.castSession = session;
    }

    @Override
    public final void onAccept() {
        // When this check fails, neither callback does anything.
        if (!zzai.a(this.castSession)) {
            return;
        }
        CastApiHelper.INSTANCE.register(zzai.b(this.castSession));
        zzai.e(this.castSession).c(new CastAcceptTask(this));
    }

    @Override
    public final void dismiss() {
        if (zzai.a(this.castSession)) {
            CastApiHelper.INSTANCE.register(zzai.b(this.castSession));
            zzai.e(this.castSession).b(new CastDismissTask(this));
        }
    }
}
