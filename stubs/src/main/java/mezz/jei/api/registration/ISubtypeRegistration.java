// Stand-in for mezz.jei.api.registration.ISubtypeRegistration (outside code not served here): only what the mod calls.
package mezz.jei.api.registration;

public interface ISubtypeRegistration {
}
