// Stand-in for JEI's recipe layout (slots, widgets, texts of one recipe page) (outside code not served here): plain, records what plugins give it.
package mezz.jei.library.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.placement.VerticalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.IRecipeWidget;
import mezz.jei.api.gui.widgets.IScrollGridWidget;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

public final class RecipeLayout implements IRecipeLayoutBuilder, IRecipeExtrasBuilder, IRecipeSlotDrawablesView, IRecipeSlotsView {
    public record FluidAmount(Fluid fluid, long amount) {
    }

    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotDrawable {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final boolean visible;
        public final List<Object> ingredients = new ArrayList<>();
        public boolean standardBackground;
        public boolean outputBackground;
        public long fluidCapacity;

        Slot(RecipeIngredientRole role, int x, int y, boolean visible) {
            this.role = role;
            this.x = x;
            this.y = y;
            this.visible = visible;
        }

        @Override
        public <I> IRecipeSlotBuilder add(IIngredientType<I> ingredientType, I ingredient) {
            ingredients.add(Objects.requireNonNull(ingredient));
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            ingredients.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(Ingredient ingredient) {
            ingredients.add(ingredient);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStackTemplate template) {
            ingredients.add(template.create());
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            return add(stack);
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
            ingredients.addAll(stacks);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            standardBackground = true;
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            outputBackground = true;
            return this;
        }

        /**
         * Only the capacity is kept; showCapacity, width and height are ignored, while JEI uses
         * them to size the fluid drawing and to decide whether the capacity is shown.
         */
        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            fluidCapacity = capacity;
            return this;
        }

        @Override
        public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) {
            ingredients.add(new FluidAmount(fluid, amount));
            return this;
        }

        /** True when an ingredient of this slot is the given stack's item (a stack, or an Ingredient that accepts it). */
        public boolean matches(ItemStack stack) {
            for (Object ingredient : ingredients) {
                // Only the item is compared, so stacks that differ in components still match here,
                // unlike JEI, which tells such subtypes apart through its subtype interpreters.
                if (ingredient instanceof ItemStack own && !own.isEmpty() && own.getItem() == stack.getItem()) {
                    return true;
                }
                if (ingredient instanceof Ingredient own && own.test(stack)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static final class Arrow implements IPlaceable<Arrow> {
        public final int ticksPerCycle;
        public int x;
        public int y;

        Arrow(int ticksPerCycle) {
            this.ticksPerCycle = ticksPerCycle;
        }

        @Override
        public Arrow setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }

    public static final class Text implements ITextWidget {
        public final List<FormattedText> lines;
        public final int maxWidth;
        public final int maxHeight;
        public int x;
        public int y;
        public int color = 0xFF000000;

        Text(List<FormattedText> lines, int maxWidth, int maxHeight) {
            this.lines = List.copyOf(lines);
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public ITextWidget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        @Override
        public ITextWidget setColor(int color) {
            this.color = color;
            return this;
        }
    }

    public static final class ScrollGrid implements IScrollGridWidget {
        public final List<IRecipeSlotDrawable> slots;
        public final int columns;
        public final int visibleRows;
        public int x;
        public int y;
        public int width;
        public int height;

        ScrollGrid(List<IRecipeSlotDrawable> slots, int columns, int visibleRows) {
            this.slots = List.copyOf(slots);
            this.columns = columns;
            this.visibleRows = visibleRows;
        }

        /**
         * The alignments are ignored and the grid simply takes the whole available area, whereas
         * JEI places the widget inside that area by the given alignments.
         */
        @Override
        public IScrollGridWidget setPosition(int x, int y, int availableWidth, int availableHeight,
                HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
            this.x = x;
            this.y = y;
            this.width = availableWidth;
            this.height = availableHeight;
            return this;
        }
    }

    public final List<Slot> slots = new ArrayList<>();
    public final List<IRecipeWidget> widgets = new ArrayList<>();
    public final List<IJeiInputHandler> inputHandlers = new ArrayList<>();
    public final List<Arrow> arrows = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<ScrollGrid> scrollGrids = new ArrayList<>();

    /** Lays out one recipe as JEI does when it shows a page: setRecipe, then createRecipeExtras. */
    public static <T> RecipeLayout create(IRecipeCategory<T> category, T recipe, IFocusGroup focuses) {
        RecipeLayout layout = new RecipeLayout();
        category.setRecipe(layout, recipe, focuses);
        category.createRecipeExtras(layout, recipe, focuses);
        return layout;
    }

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y, true);
        slots.add(slot);
        return slot;
    }

    @Override
    public IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role) {
        Slot slot = new Slot(role, 0, 0, false);
        slots.add(slot);
        return slot;
    }

    @Override
    public IRecipeSlotDrawablesView getRecipeSlots() {
        return this;
    }

    @Override
    public List<IRecipeSlotDrawable> getSlots(RecipeIngredientRole role) {
        List<IRecipeSlotDrawable> out = new ArrayList<>();
        for (Slot slot : slots) {
            if (slot.visible && slot.role == role) {
                out.add(slot);
            }
        }
        return out;
    }

    @Override
    public void addWidget(IRecipeWidget widget) {
        widgets.add(widget);
    }

    @Override
    public void addInputHandler(IJeiInputHandler inputHandler) {
        inputHandlers.add(inputHandler);
    }

    @Override
    public IScrollGridWidget addScrollGridWidget(List<IRecipeSlotDrawable> slots, int columns, int visibleRows) {
        ScrollGrid grid = new ScrollGrid(slots, columns, visibleRows);
        scrollGrids.add(grid);
        return grid;
    }

    @Override
    public IPlaceable<?> addAnimatedRecipeArrow(int ticksPerCycle) {
        Arrow arrow = new Arrow(ticksPerCycle);
        arrows.add(arrow);
        return arrow;
    }

    @Override
    public ITextWidget addText(List<FormattedText> text, int maxWidth, int maxHeight) {
        Text widget = new Text(text, maxWidth, maxHeight);
        texts.add(widget);
        return widget;
    }
}
