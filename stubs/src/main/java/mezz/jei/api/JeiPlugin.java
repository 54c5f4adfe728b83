// Stand-in for mezz.jei.api.JeiPlugin (outside code not served here): only what the mod calls.
package mezz.jei.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface JeiPlugin {
}
