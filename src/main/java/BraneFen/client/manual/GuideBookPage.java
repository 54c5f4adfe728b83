/*
 * Defines the closed set of page kinds a guide book can hold: text, section headings, in-book
 * tables of contents, single and dual crafting pages, text tables and multiblock structure pages.
 * Each kind is a record. Several compact constructors normalise their lists, turning null result
 * lists into empty ones and copying the others. Convenience constructors wrap a single item or
 * recipe into a one-element list. Because the interface is sealed, a switch over pages can cover
 * every kind.
 */
package BraneFen.client.manual;

import BraneFen.client.jei.MultiblockJeiRecipe;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * 指引書單一頁內容。
 */
public sealed interface GuideBookPage {

        record TextPage(Component title, List<Component> paragraphs) implements GuideBookPage {
        }

        /** 目錄分區標題。 */
        record SectionPage(Component title) implements GuideBookPage {
        }

        /** 內嵌目錄；{@code pageIndex} 為對應內容頁索引。 */
        record TocPage(Component title, List<TocEntry> entries) implements GuideBookPage {
        }

        /**
         * The two-argument constructor sets clickable to true.
         */
        record TocEntry(Component label, int pageIndex, boolean clickable) {
                public TocEntry(Component label, int pageIndex) {
                        this(label, pageIndex, true);
                }
        }

        /**
         * 合成配方頁；{@link #results()} 可放多個產物。
         */
        record CraftingPage(Component title,
                        @Nullable Component blurb,
                        @Nullable Component footnote,
                        List<List<ItemStack>> grid,
                        List<ItemStack> results)
                        implements GuideBookPage {

                public CraftingPage {
                        // A null result list becomes empty, and any other list is copied so later
                        // edits to the caller's list do not reach the page. List.copyOf also
                        // rejects null elements.
                        results = results == null ? List.of() : List.copyOf(results);
                }

                public CraftingPage(Component title,
                                @Nullable Component blurb,
                                @Nullable Component footnote,
                                List<List<ItemStack>> grid,
                                ItemStack result) {
                        // An empty stack yields no results rather than a list holding one empty
                        // stack.
                        this(title, blurb, footnote, grid, result.isEmpty() ? List.of() : List.of(result));
                }

                public CraftingPage(Component title,
                                @Nullable Component blurb,
                                List<List<ItemStack>> grid,
                                ItemStack result) {
                        // Shorthand for a page with no footnote.
                        this(title, blurb, null, grid, result);
                }

                @Nullable
                public Component blurb() {
                        return blurb;
                }

                @Nullable
                public Component footnote() {
                        return footnote;
                }

        }

        /**
         * 同頁上下兩組合成配方。
         */
        record DualCraftingPage(CraftSlot top, CraftSlot bottom) implements GuideBookPage {
        }

        /**
         * 雙配方頁的單組配方；{@link #results()} 可多產物。
         */
        record CraftSlot(Component title, List<List<ItemStack>> grid, List<ItemStack> results) {
                public CraftSlot {
                        // Same rule as CraftingPage: a null result list becomes empty and any
                        // other list is copied.
                        results = results == null ? List.of() : List.copyOf(results);
                }

                public CraftSlot(Component title, List<List<ItemStack>> grid, ItemStack result) {
                        // An empty stack gives an empty result list.
                        this(title, grid, result.isEmpty() ? List.of() : List.of(result));
                }
        }

        /** 文字表格頁。 */
        record TablePage(Component title,
                        List<String> columns,
                        List<List<String>> rows,
                        @Nullable Component footnote)
                        implements GuideBookPage {

                public TablePage {
                        // The column list and every row are copied; unlike the crafting pages, a
                        // null columns or rows argument throws here instead of becoming empty.
                        columns = List.copyOf(columns);
                        rows = rows.stream().map(List::copyOf).toList();
                }

                @Nullable
                public Component footnote() {
                        return footnote;
                }
        }

        record MultiblockPage(Component title, List<Component> description, List<MultiblockJeiRecipe> recipes)
                        implements GuideBookPage {

                public MultiblockPage {
                        // At least one recipe is required because recipe(int) uses the list size
                        // as the floorMod divisor, and a size of zero would make it throw.
                        if (recipes == null || recipes.isEmpty()) {
                                throw new IllegalArgumentException("MultiblockPage requires at least one recipe");
                        }
                        description = description == null ? List.of() : List.copyOf(description);
                        recipes = List.copyOf(recipes);
                }

                public MultiblockPage(Component title, List<Component> description, MultiblockJeiRecipe recipe) {
                        this(title, description, List.of(recipe));
                }

                public MultiblockJeiRecipe recipe(int variantIndex) {
                        int n = recipes.size();
                        // floorMod wraps any index, negative ones included, into range. With 3
                        // recipes, index 4 gives recipe 1 and index -1 gives recipe 2.
                        return recipes.get(Math.floorMod(variantIndex, n));
                }

                /**
                 * True only when there is more than one recipe to cycle through.
                 */
                public boolean hasVariants() {
                        return recipes.size() > 1;
                }
        }
}
