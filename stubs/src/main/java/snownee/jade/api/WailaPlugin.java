// Stand-in for snownee.jade.api.WailaPlugin (outside code not served here): only what the mod calls.
package snownee.jade.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface WailaPlugin {
}
