// Stand-in for mezz.jei.api.registration.IRecipeRegistration (outside code not served here): only what the mod calls.
package mezz.jei.api.registration;

public interface IRecipeRegistration {
}
