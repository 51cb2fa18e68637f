package androidx.databinding;

/**
 * The binding component type the runtime and the generated bindings take. The app's only binding
 * adapter (PlanConfirmView.setPeople) is static, so the component offers nothing.
 */
public interface DataBindingComponent {
}
