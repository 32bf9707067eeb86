package ads.identifier;

import android.os.Binder;

/** Base of the service stub: a Binder. */
public abstract class BinderStub extends Binder {
}
