package androidx.databinding;

/**
 * The app's data binding component (what the data binding compiler makes for the app): it has no
 * binding adapters, so it declares nothing.
 */
public interface DataBindingComponent {
}
