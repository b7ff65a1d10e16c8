/*
 * Stand-in for the data-binding runtime (androidx.databinding), which no registry here serves.
 * Written from the calls that the project's generated bindings make; not the library's code.
 */
package androidx.databinding;

/**
 * Supplies binding adapters to the generated bindings; the app passes none.
 */
public interface DataBindingComponent {
}
