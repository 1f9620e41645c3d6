// Stand-in for the androidx data-binding runtime (androidx.databinding.DataBindingComponent), which
// is not served here. The app declares no binding adapters, so the component has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
