// Stand-in for mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter (outside code not served here): only what the mod calls.
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface ISubtypeInterpreter<T> {
    Object getSubtypeData(T ingredient, UidContext context);
}
