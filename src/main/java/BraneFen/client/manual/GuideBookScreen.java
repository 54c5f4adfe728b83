/*
 * Draws a paged guide book in which screen page 0 is a cover image and screen pages 1..N show the
 * content pages from GuideBookContent.build(), shifted by one. Each frame, extractBackground picks
 * a renderer by page type, and those renderers refill rectangles for clickable TOC entries,
 * recipe-linked items and tier arrows, and store the multiblock viewport rectangle. mouseClicked
 * and mouseScrolled then test the input against those rectangles. Every navigation path sets
 * currentPage, resets the tier index, updates button visibility and rebuilds the multiblock
 * preview, in that order. craftPageByItem links each crafted item to the page that shows its
 * recipe, so clicking that item elsewhere jumps there.
 */
package BraneFen.client.manual;

import BraneFen.client.jei.MultiblockJeiRecipe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.PageButton;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;

public class GuideBookScreen extends Screen {

    private static final Identifier BOOK_TEXTURE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/guide/book.png");
    private static final Identifier COVER_PAGE =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/guide/cover_page.png");
    private static final Identifier HOME_ICON =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/guide/home_icon.png");
    private static final Identifier HOME_ICON_HOVER =
            Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/guide/home_icon_hover.png");

    /**
     * The book and cover textures are sampled as 256-pixel sheets, and only the 192 by 192 region
     * at their top-left corner is drawn.
     */
    private static final int BOOK_TEX_SIZE = 256;
    private static final int IMAGE_WIDTH = 192;
    private static final int IMAGE_HEIGHT = 192;

    // Paper usable text area inside the texture (texture-space coordinates).
    private static final int PAPER_X = 36;
    private static final int PAPER_Y = 12;
    private static final int PAPER_W = 118;
    private static final int PAPER_H = 156;

    /**
     * Edge length of a crafting slot in screen pixels; items are drawn at a 1-pixel inset so the
     * icon sits inside the slot border.
     */
    private static final int SLOT = 18;
    /**
     * ARGB colors with full alpha; the two link colors mark clickable TOC entries and tier arrows,
     * and the second is used while the mouse hovers.
     */
    private static final int TEXT_COLOR = 0xFF3F2A1D;
    private static final int TITLE_COLOR = 0xFF2A1A10;
    private static final int LINK_COLOR = 0xFF1A3A6E;
    private static final int LINK_HOVER_COLOR = 0xFF0A5AA0;

    private static final int HOME_SIZE = 12;
    /** Standard vanilla book GUI widget metrics. */
    private static final int PAGE_BTN_W = 23;

    /**
     * Content pages only, without the cover, so screen page p shows pages.get(p - 1); init
     * replaces the list every time it runs.
     */
    private List<GuideBookPage> pages = List.of();
    /**
     * Maps a crafted result item to the 0-based content index of the first crafting page that
     * produces it; only items found here get a click target and the "Click to view recipe"
     * tooltip.
     */
    private final Map<Item, Integer> craftPageByItem = new HashMap<>();

    /** 0 = cover; 1..N = content pages (TOC first). */
    private int currentPage;

    private PageButton forwardButton;
    private PageButton backButton;

    /**
     * Set in init and used both to draw the home icon and to hit-test clicks on it; homeY also
     * positions the page indicator.
     */
    private int homeX;
    private int homeY;
    private boolean homeVisible;
    private boolean homeActive;

    /**
     * Non-null only while the current content page is a multiblock page, because
     * refreshMultiblockPreview clears it on every page change.
     */
    @Nullable
    private GuideMultiblockPreview multiblockPreview;
    /**
     * Selected tier on a multiblock page; reset to 0 on every navigation so a newly opened page
     * starts on its first tier.
     */
    private int multiblockVariantIndex;

    /**
     * Arrow bounds from the last rendered frame; null on pages without tiers, so clicks there fall
     * through to the later checks.
     */
    @Nullable
    private VariantArrowHit variantPrevHit;
    @Nullable
    private VariantArrowHit variantNextHit;

    /**
     * Cleared and refilled on every background pass, so clicks are tested against the rectangles
     * of the most recent frame only.
     */
    private final List<TocHit> tocHits = new ArrayList<>();
    private final List<ItemHit> itemHits = new ArrayList<>();

    // Captured during render so mouse input can be routed to the 3D viewport.
    private int lastPreviewX;
    private int lastPreviewY;
    private int lastPreviewW;
    private int lastPreviewH;

    public GuideBookScreen() {
        super(Component.translatable("item.electrical_power.how_to_create_energy"));
    }

    /**
     * Centers the 192-pixel book; for example, a 480-wide GUI gives left = (480 - 192) / 2 = 144.
     */
    private int backgroundLeft() {
        return (this.width - IMAGE_WIDTH) / 2;
    }

    private int backgroundTop() {
        return (this.height - IMAGE_HEIGHT) / 2;
    }

    private int totalPages() {
        // Index 0 = cover image; 1..N matches GuideBookContent.build() (TOC is page 1).
        return 1 + pages.size();
    }

    /**
     * Runs when the screen opens and again on each resize, so pages, the craft index and all
     * widget positions are rebuilt from the current size while currentPage is kept.
     */
    @Override
    protected void init() {
        this.pages = GuideBookContent.build();
        rebuildCraftIndex();
        int left = backgroundLeft();
        int top = backgroundTop();
        // Page buttons sit 14 pixels above the book's bottom edge, so with top = 100 they are at y
        // = 278.
        int navY = top + IMAGE_HEIGHT - 14;
        this.backButton = this.addRenderableWidget(new PageButton(
                left + 1, navY, false, b -> pageBack(), true));
        // The forward button's x is left + 192 - 23 - 6 = left + 163, mirroring the back button at
        // left + 1.
        this.forwardButton = this.addRenderableWidget(new PageButton(
                left + IMAGE_WIDTH - PAGE_BTN_W - 6, navY, true, b -> pageForward(), true));
        // Bottom-center of the open book (TOC reference); hidden on cover and on the TOC page.
        this.homeX = left + (IMAGE_WIDTH - HOME_SIZE) / 2 - 3;
        // The home icon's x works out to left + 90 - 3 = left + 87, and it sits 4 pixels below the
        // top of the page-button row.
        this.homeY = navY + 4;
        // Done button, 200 pixels wide, centered under the book with an 8-pixel gap.
        this.addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> onClose())
                .bounds((this.width - 200) / 2, top + IMAGE_HEIGHT + 8, 200, 20).build());
        // Runs after the widgets exist, because a screen that is reopened or resized may already
        // be past the cover or on a multiblock page.
        updateButtonVisibility();
        refreshMultiblockPreview();
    }

    /**
     * Scans content pages in list order. putIfAbsent keeps the earliest page for an item made on
     * several pages, both halves of a dual page register under the same index, and empty stacks
     * are skipped so they never claim a page.
     */
    private void rebuildCraftIndex() {
        craftPageByItem.clear();
        for (int i = 0; i < pages.size(); i++) {
            GuideBookPage page = pages.get(i);
            if (page instanceof GuideBookPage.CraftingPage craft) {
                for (ItemStack result : craft.results()) {
                    if (!result.isEmpty()) {
                        craftPageByItem.putIfAbsent(result.getItem(), i);
                    }
                }
            } else if (page instanceof GuideBookPage.DualCraftingPage dual) {
                for (ItemStack result : dual.top().results()) {
                    if (!result.isEmpty()) {
                        craftPageByItem.putIfAbsent(result.getItem(), i);
                    }
                }
                for (ItemStack result : dual.bottom().results()) {
                    if (!result.isEmpty()) {
                        craftPageByItem.putIfAbsent(result.getItem(), i);
                    }
                }
            }
        }
    }

    /**
     * Forwards each client tick to the preview, which exists only while a multiblock page is
     * shown.
     */
    @Override
    public void tick() {
        super.tick();
        if (multiblockPreview != null) {
            multiblockPreview.tick();
        }
    }

    /**
     * Decrements the page only when it is above 0, so a press at either end of the book changes
     * nothing; the tier index is reset before the preview is rebuilt so the page opens on its
     * first tier.
     */
    private void pageBack() {
        if (currentPage > 0) {
            currentPage--;
            multiblockVariantIndex = 0;
            updateButtonVisibility();
            refreshMultiblockPreview();
        }
    }

    private void pageForward() {
        if (currentPage < totalPages() - 1) {
            currentPage++;
            multiblockVariantIndex = 0;
            updateButtonVisibility();
            refreshMultiblockPreview();
        }
    }

    /** TOC entries use 0-based content indices; page 0 is the cover image. */
    private void jumpToContentPage(int contentIndex) {
        // Content index 0, the TOC, maps to screen page 1; an index outside the book returns
        // without changing anything.
        int screenPage = contentIndex + 1;
        if (screenPage < 0 || screenPage >= totalPages()) {
            return;
        }
        currentPage = screenPage;
        multiblockVariantIndex = 0;
        updateButtonVisibility();
        refreshMultiblockPreview();
    }

    /** Home icon returns to the Table of Contents (content index 0 = TOC). */
    private void jumpToToc() {
        // Screen page 1 is content index 0, the table of contents.
        currentPage = 1;
        multiblockVariantIndex = 0;
        updateButtonVisibility();
        refreshMultiblockPreview();
    }

    /**
     * Hides the arrow for each direction that has no further page. The buttons are null-checked
     * because they only exist once init has run.
     */
    private void updateButtonVisibility() {
        if (this.forwardButton != null) {
            this.forwardButton.visible = currentPage < totalPages() - 1;
        }
        if (this.backButton != null) {
            this.backButton.visible = currentPage > 0;
        }
        // The home icon shows on every content page except the TOC itself; on the cover,
        // currentPage > 0 already makes this false.
        this.homeVisible = currentPage > 0 && !(contentPage() instanceof GuideBookPage.TocPage);
        this.homeActive = this.homeVisible;
    }

    /**
     * Clears the preview and the arrow bounds before inspecting the page, so nothing from the
     * previous page stays drawn or clickable.
     */
    private void refreshMultiblockPreview() {
        this.multiblockPreview = null;
        this.variantPrevHit = null;
        this.variantNextHit = null;
        GuideBookPage page = contentPage();
        if (page instanceof GuideBookPage.MultiblockPage multiblock) {
            int n = multiblock.recipes().size();
            // floorMod pulls the index into 0..n-1; n must be above 0, since floorMod by zero
            // throws ArithmeticException, so a multiblock page needs at least one recipe.
            multiblockVariantIndex = Math.floorMod(multiblockVariantIndex, n);
            this.multiblockPreview = new GuideMultiblockPreview(
                    multiblock.recipe(multiblockVariantIndex));
        } else {
            multiblockVariantIndex = 0;
        }
    }

    /**
     * Wraps in both directions: with 3 tiers, index 0 and delta -1 give floorMod(-1, 3) = 2. Only
     * the preview is replaced; the arrow bounds are redrawn on the next frame.
     */
    private void cycleMultiblockVariant(int delta) {
        if (!(contentPage() instanceof GuideBookPage.MultiblockPage multiblock)
                || !multiblock.hasVariants()) {
            return;
        }
        multiblockVariantIndex = Math.floorMod(
                multiblockVariantIndex + delta, multiblock.recipes().size());
        this.multiblockPreview = new GuideMultiblockPreview(multiblock.recipe(multiblockVariantIndex));
    }

    @Nullable
    private GuideBookPage contentPage() {
        if (currentPage <= 0 || currentPage > pages.size()) {
            return null;
        }
        return pages.get(currentPage - 1);
    }

    /**
     * Draws the whole page every frame and, as a side effect, refills the hit lists and the
     * preview rectangle that the mouse handlers rely on.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        tocHits.clear();
        itemHits.clear();

        int left = backgroundLeft();
        int top = backgroundTop();

        // The cover is drawn with the same 192 by 192 region and sheet size as the open book.
        Identifier tex = currentPage == 0 ? COVER_PAGE : BOOK_TEXTURE;
        graphics.blit(RenderPipelines.GUI_TEXTURED, tex, left, top, 0.0f, 0.0f,
                IMAGE_WIDTH, IMAGE_HEIGHT, BOOK_TEX_SIZE, BOOK_TEX_SIZE);

        if (currentPage == 0) {
            return;
        }

        GuideBookPage page = contentPage();
        if (page == null) {
            return;
        }

        // Top-left corner of the usable paper area in screen coordinates; every page renderer lays
        // out from here.
        int px = left + PAPER_X;
        int py = top + PAPER_Y;

        switch (page) {
            case GuideBookPage.TextPage text -> renderTextPage(graphics, text, px, py);
            case GuideBookPage.SectionPage section -> renderSectionPage(graphics, section, px, py);
            case GuideBookPage.TocPage toc -> renderTocPage(graphics, toc, px, py, mouseX, mouseY);
            case GuideBookPage.CraftingPage craft -> renderCraftPage(graphics, craft, px, py, mouseX, mouseY);
            case GuideBookPage.DualCraftingPage dual -> renderDualCraftPage(graphics, dual, px, py, mouseX, mouseY);
            case GuideBookPage.MultiblockPage multi -> renderMultiblockPage(graphics, multi, px, py, mouseX, mouseY);
            case GuideBookPage.TablePage table -> renderTablePage(graphics, table, px, py);
        }

        // Page indicator (content pages only; cover has none).
        String indicator = (currentPage + 1) + "/" + totalPages();
        int indicatorX = left + (IMAGE_WIDTH - this.font.width(indicator)) / 2;
        // Places the indicator one text line plus 9 pixels above the home icon row.
        int indicatorY = this.homeY - 9 - this.font.lineHeight;
        graphics.text(this.font, indicator, indicatorX, indicatorY, 0xFF000000, false);

        if (this.homeVisible) {
            renderHomeIcon(graphics, mouseX, mouseY);
        }
    }

    private void renderHomeIcon(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        boolean hover = isOverHome(mouseX, mouseY);
        Identifier icon = hover ? HOME_ICON_HOVER : HOME_ICON;
        graphics.blit(RenderPipelines.GUI_TEXTURED, icon, homeX, homeY,
                0.0f, 0.0f, HOME_SIZE, HOME_SIZE, HOME_SIZE, HOME_SIZE);
    }

    /**
     * Half-open test on the 12 by 12 icon square, so the pixel at homeX + 12 is outside.
     */
    private boolean isOverHome(double mouseX, double mouseY) {
        return mouseX >= this.homeX && mouseX < this.homeX + HOME_SIZE
                && mouseY >= this.homeY && mouseY < this.homeY + HOME_SIZE;
    }

    /**
     * A blank title is skipped so the body starts at the top. Paragraphs are separated by 6
     * pixels, and once y passes 16 pixels above the paper bottom no further paragraphs are drawn;
     * the paragraph that crossed the limit is still drawn in full.
     */
    private void renderTextPage(GuiGraphicsExtractor graphics, GuideBookPage.TextPage page, int px, int py) {
        int y = py + 2;
        if (!page.title().getString().isBlank()) {
            y = drawWrapped(graphics, page.title(), px + 2, y, PAPER_W - 4, TITLE_COLOR) + 4;
        }
        for (Component paragraph : page.paragraphs()) {
            y = drawWrapped(graphics, paragraph, px + 2, y, PAPER_W - 4, TEXT_COLOR) + 6;
            if (y > py + PAPER_H - 16) {
                break;
            }
        }
    }

    /**
     * Draws the header and rows at 70% scale with a shaded header band, a 1-pixel rule below it,
     * and a tint on every odd row, stopping early when the next row would overrun the space
     * reserved for the footnote.
     */
    private void renderTablePage(GuiGraphicsExtractor graphics, GuideBookPage.TablePage page, int px, int py) {
        float scale = 0.7f;
        int y = py + 2;
        y = drawWrapped(graphics, page.title(), px + 2, y, PAPER_W - 4, TITLE_COLOR) + 2;

        int tableW = PAPER_W - 4;
        // Column layout uses logical (unscaled) pixel widths so they line up with scaled text.
        int logicalW = Math.round(tableW / scale);
        int[] colW = tableColumnWidths(page.columns(), page.rows(), logicalW);

        // Row height in screen pixels (scaled text + padding).
        int rowHScreen = Math.max(6, Math.round((this.font.lineHeight + 1) * scale));
        int tableX = px + 2;
        // When a footnote exists, rows stop 28 pixels above the paper bottom to leave room for it;
        // otherwise they stop 4 pixels above.
        int footnoteReserve = page.footnote() != null ? 28 : 4;

        graphics.fill(tableX, y, tableX + tableW, y + rowHScreen, 0x332A1A10);
        drawScaledTableRow(graphics, page.columns(), colW, tableX, y, TITLE_COLOR, scale);
        y += rowHScreen;
        graphics.fill(tableX, y, tableX + tableW, y + 1, 0xFF8B7355);
        y += 2;

        for (int i = 0; i < page.rows().size(); i++) {
            if (y + rowHScreen > py + PAPER_H - footnoteReserve) {
                break;
            }
            if ((i & 1) == 1) {
                graphics.fill(tableX, y, tableX + tableW, y + rowHScreen, 0x18C6B089);
            }
            drawScaledTableRow(graphics, page.rows().get(i), colW, tableX, y, TEXT_COLOR, scale);
            y += rowHScreen;
        }

        if (page.footnote() != null && y + 4 < py + PAPER_H - 8) {
            y += 2;
            drawWrapped(graphics, page.footnote(), px + 2, y, PAPER_W - 4, TEXT_COLOR);
        }
    }

    /**
     * Translates and then scales, so the cell offsets cx and the clip widths are in unscaled units
     * matching colW. A short row draws its missing cells as empty, and try/finally keeps the pose
     * stack balanced if drawing throws.
     */
    private void drawScaledTableRow(GuiGraphicsExtractor graphics, List<String> cells, int[] colW,
            int x, int y, int color, float scale) {
        Matrix3x2fStack pose = graphics.pose();
        pose.pushMatrix();
        try {
            pose.translate(x, y);
            pose.scale(scale, scale);
            int cx = 0;
            for (int c = 0; c < colW.length; c++) {
                String cell = c < cells.size() ? cells.get(c) : "";
                int maxLogicalW = Math.max(0, colW[c]);
                String clipped = this.font.plainSubstrByWidth(cell, maxLogicalW);
                graphics.text(this.font, clipped, cx, 1, color, false);
                cx += colW[c];
            }
        } finally {
            pose.popMatrix();
        }
    }

    /**
     * The desired width of each column is its widest header or cell text plus 3 pixels of padding;
     * cells beyond the header count are ignored. At least one column is required, because with
     * none the fit branch below indexes -1.
     */
    private int[] tableColumnWidths(List<String> columns, List<List<String>> rows, int totalW) {
        int n = columns.size();
        int[] desired = new int[n];
        for (int c = 0; c < n; c++) {
            desired[c] = this.font.width(columns.get(c));
        }
        for (List<String> row : rows) {
            for (int c = 0; c < n && c < row.size(); c++) {
                desired[c] = Math.max(desired[c], this.font.width(row.get(c)));
            }
        }
        for (int c = 0; c < n; c++) {
            desired[c] += 3;
        }

        int sum = 0;
        for (int w : desired) {
            sum += w;
        }
        int[] colW = new int[n];
        if (sum <= totalW) {
            int extra = totalW - sum;
            for (int c = 0; c < n; c++) {
                colW[c] = desired[c];
            }
            // Leftover width goes to the middle column, n / 2. For example, desired widths 40, 50,
            // 30 in 163 give 40, 93, 30, and a single column takes all the slack.
            colW[Math.min(n - 1, Math.max(0, n / 2))] += extra;
            return colW;
        }

        // Too wide: later columns take their desired width while leaving at least 12 for each
        // column to their left; the first column gets what remains.
        int remaining = totalW;
        // Example: desired widths 100, 80, 60 in 163. Column 2 takes 60 (103 left), column 1 takes
        // 80 (23 left), and column 0 gets max(12, 23) = 23.
        for (int c = n - 1; c >= 1; c--) {
            int reservedForLeft = 12 * c;
            int take = Math.min(desired[c], Math.max(12, remaining - reservedForLeft));
            colW[c] = take;
            remaining -= take;
        }
        colW[0] = Math.max(12, remaining);
        return colW;
    }

    /**
     * Centers the wrapped title both horizontally and vertically on the paper; getString drops any
     * styling, and the TITLE_COLOR is used instead.
     */
    private void renderSectionPage(GuiGraphicsExtractor graphics, GuideBookPage.SectionPage page, int px, int py) {
        int maxW = PAPER_W - 8;
        List<net.minecraft.util.FormattedCharSequence> lines = this.font.split(
                FormattedText.of(page.title().getString()), maxW);
        int blockH = lines.size() * this.font.lineHeight;
        int y = py + (PAPER_H - blockH) / 2;
        for (net.minecraft.util.FormattedCharSequence line : lines) {
            int lineW = this.font.width(line);
            graphics.text(this.font, line, px + (PAPER_W - lineW) / 2, y, TITLE_COLOR, false);
            y += this.font.lineHeight;
        }
    }

    /**
     * Labels wrap to PAPER_W - 8. The hover and hit area covers the whole wrapped block, entries
     * that are not clickable are drawn in the title color with no hit registered, and entries
     * start no lower than 14 pixels above the paper bottom.
     */
    private void renderTocPage(GuiGraphicsExtractor graphics, GuideBookPage.TocPage page, int px, int py, int mouseX, int mouseY) {
        int y = py + 2;
        y = drawWrapped(graphics, page.title(), px + 2, y, PAPER_W - 4, TITLE_COLOR) + 8;
        int textX = px + 6;
        int maxW = PAPER_W - 8;
        for (GuideBookPage.TocEntry entry : page.entries()) {
            if (y > py + PAPER_H - 14) {
                break;
            }
            List<net.minecraft.util.FormattedCharSequence> lines = this.font.split(
                    FormattedText.of(entry.label().getString()), maxW);
            int entryTop = y;
            boolean clickable = entry.clickable();
            boolean hover = clickable && mouseX >= textX && mouseX < textX + maxW
                    && mouseY >= entryTop && mouseY < entryTop + lines.size() * this.font.lineHeight;
            int color = !clickable ? TITLE_COLOR : (hover ? LINK_HOVER_COLOR : LINK_COLOR);
            for (net.minecraft.util.FormattedCharSequence line : lines) {
                graphics.text(this.font, line, textX, y, color, false);
                y += this.font.lineHeight;
            }
            if (clickable) {
                tocHits.add(new TocHit(textX, entryTop, textX + maxW, y, entry.pageIndex()));
            }
            y += 3;
        }
    }

    private void renderCraftPage(GuiGraphicsExtractor graphics, GuideBookPage.CraftingPage page, int px, int py, int mouseX, int mouseY) {
        int y = py + 2;
        y = drawWrapped(graphics, page.title(), px + 2, y, PAPER_W - 4, TITLE_COLOR) + 2;
        if (page.blurb() != null) {
            y = drawWrapped(graphics, page.blurb(), px + 2, y, PAPER_W - 4, TEXT_COLOR) + 4;
        }

        // Game time drives the cycling of ingredient alternatives; without a level it stays 0, so
        // each slot shows one fixed choice.
        long time = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;

        int gridW = SLOT * 3;
        // (118 - 54 - 24 - 18) / 2 = 11, so the grid, arrow and result slot (grid + 70 to grid +
        // 88) span px + 11 to px + 99 on the paper.
        int gridX = px + (PAPER_W - gridW - 24 - SLOT) / 2;
        // Caps the grid top at py + 94, so three 18-pixel rows plus an 8-pixel margin stay above
        // the paper bottom even after a long blurb.
        int gridY = Math.min(y + 4, py + PAPER_H - gridW - 8);

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int sx = gridX + col * SLOT;
                int sy = gridY + row * SLOT;
                drawSlot(graphics, sx, sy);
                // The grid list is row-major with nine entries, each a list of alternatives cycled
                // over time.
                List<ItemStack> variants = page.grid().get(row * 3 + col);
                ItemStack stack = GuideCraftingRecipes.cycle(variants, time);
                if (!stack.isEmpty()) {
                    graphics.item(stack, sx + 1, sy + 1);
                    graphics.itemDecorations(this.font, stack, sx + 1, sy + 1);
                    registerItemHit(sx, sy, stack.getItem());
                    if (mouseX >= sx && mouseY >= sy && mouseX < sx + SLOT && mouseY < sy + SLOT) {
                        setItemTooltip(graphics, stack, mouseX, mouseY);
                    }
                }
            }
        }

        int arrowX = gridX + gridW + 4;
        int arrowY = gridY + SLOT;
        graphics.text(this.font, "\u2192", arrowX, arrowY + 5, TEXT_COLOR, false);

        int rx = arrowX + 12;
        int ry = gridY + SLOT;
        drawSlot(graphics, rx, ry);
        ItemStack result = GuideCraftingRecipes.cycle(page.results(), time);
        if (!result.isEmpty()) {
            graphics.item(result, rx + 1, ry + 1);
            graphics.itemDecorations(this.font, result, rx + 1, ry + 1);
            if (mouseX >= rx && mouseY >= ry && mouseX < rx + SLOT && mouseY < ry + SLOT) {
                graphics.setTooltipForNextFrame(this.font, result, mouseX, mouseY);
            }
        }

        if (page.footnote() != null) {
            int noteY = gridY + SLOT * 3 + 6;
            drawWrapped(graphics, page.footnote(), px + 2, noteY, PAPER_W - 4, TEXT_COLOR);
        }
    }

    /**
     * Stacks two compact recipes sharing one time value, so both cycle in step; the top recipe's
     * returned bottom edge plus 4 pixels is where the second begins.
     */
    private void renderDualCraftPage(GuiGraphicsExtractor graphics, GuideBookPage.DualCraftingPage page, int px, int py, int mouseX, int mouseY) {
        long time = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;
        int y = py + 2;
        y = renderCompactCraft(graphics, page.top(), px, y, mouseX, mouseY, time) + 4;
        renderCompactCraft(graphics, page.bottom(), px, y, mouseX, mouseY, time);
    }

    /**
     * Like renderCraftPage but with no blurb, footnote or clamp on the grid position; returns the
     * y just below the 3-row grid.
     */
    private int renderCompactCraft(GuiGraphicsExtractor graphics, GuideBookPage.CraftSlot craft, int px, int y, int mouseX, int mouseY, long time) {
        y = drawWrapped(graphics, craft.title(), px + 2, y, PAPER_W - 4, TITLE_COLOR) + 2;
        int gridW = SLOT * 3;
        int gridX = px + (PAPER_W - gridW - 24 - SLOT) / 2;
        int gridY = y;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int sx = gridX + col * SLOT;
                int sy = gridY + row * SLOT;
                drawSlot(graphics, sx, sy);
                List<ItemStack> variants = craft.grid().get(row * 3 + col);
                ItemStack stack = GuideCraftingRecipes.cycle(variants, time);
                if (!stack.isEmpty()) {
                    graphics.item(stack, sx + 1, sy + 1);
                    graphics.itemDecorations(this.font, stack, sx + 1, sy + 1);
                    registerItemHit(sx, sy, stack.getItem());
                    if (mouseX >= sx && mouseY >= sy && mouseX < sx + SLOT && mouseY < sy + SLOT) {
                        setItemTooltip(graphics, stack, mouseX, mouseY);
                    }
                }
            }
        }
        int arrowX = gridX + gridW + 4;
        int arrowY = gridY + SLOT;
        graphics.text(this.font, "\u2192", arrowX, arrowY + 5, TEXT_COLOR, false);
        int rx = arrowX + 12;
        int ry = gridY + SLOT;
        drawSlot(graphics, rx, ry);
        ItemStack result = GuideCraftingRecipes.cycle(craft.results(), time);
        if (!result.isEmpty()) {
            graphics.item(result, rx + 1, ry + 1);
            graphics.itemDecorations(this.font, result, rx + 1, ry + 1);
            if (mouseX >= rx && mouseY >= ry && mouseX < rx + SLOT && mouseY < ry + SLOT) {
                graphics.setTooltipForNextFrame(this.font, result, mouseX, mouseY);
            }
        }
        return gridY + SLOT * 3;
    }

    /**
     * Lays out, top to bottom, the heading (the tier's title when tiers exist), the tier switcher,
     * the 3D preview and the materials grid. The preview gets whatever height is left after
     * reserving the materials block.
     */
    private void renderMultiblockPage(GuiGraphicsExtractor graphics, GuideBookPage.MultiblockPage page,
                                      int px, int py, int mouseX, int mouseY) {
        this.variantPrevHit = null;
        this.variantNextHit = null;

        MultiblockJeiRecipe active = page.recipe(multiblockVariantIndex);
        long time = minecraft != null && minecraft.level != null ? minecraft.level.getGameTime() : 0L;

        int y = py + 2;
        Component heading = page.hasVariants() ? active.title() : page.title();
        y = drawWrapped(graphics, heading, px + 2, y, PAPER_W - 4, TITLE_COLOR) + 2;

        if (page.hasVariants()) {
            y = renderVariantSwitcher(graphics, page, px, y, mouseX, mouseY) + 2;
        }

        // Empty material slots are dropped so the remaining ones pack together without gaps.
        List<List<ItemStack>> materials = new ArrayList<>();
        for (List<ItemStack> slot : active.materialSlots()) {
            if (!slot.isEmpty()) {
                materials.add(slot);
            }
        }

        int matSlot = 16;
        int matGap = 1;
        int matCols = Math.max(1, 6);
        // Ceiling division over 6 columns: 8 materials give 2 rows, and with a 9-pixel line the
        // block is 9 + 32 + 1 = 42 pixels.
        int matRows = Math.max(1, (materials.size() + matCols - 1) / matCols);
        int matBlockH = this.font.lineHeight + matRows * matSlot + (matRows - 1) * matGap;
        int previewTop = y;
        int previewH = py + PAPER_H - previewTop - matBlockH - 4;
        // Bounded to 40..72 when a tier switcher is shown and 40..78 otherwise; the lower bound
        // applies even if it pushes the materials toward the paper edge.
        previewH = Math.clamp(previewH, 40, page.hasVariants() ? 72 : 78);

        // Stored so that clicks and scrolls are routed against the same rectangle the preview was
        // drawn in.
        this.lastPreviewX = px + 2;
        this.lastPreviewY = previewTop;
        this.lastPreviewW = PAPER_W - 4;
        this.lastPreviewH = previewH;

        if (multiblockPreview != null) {
            multiblockPreview.render(graphics, lastPreviewX, lastPreviewY, lastPreviewW, lastPreviewH);
        }

        int matY = previewTop + previewH + 2;
        graphics.text(this.font, Component.literal("Materials:"), px + 2, matY, TEXT_COLOR, false);
        matY += this.font.lineHeight;

        for (int i = 0; i < materials.size(); i++) {
            int col = i % matCols;
            int row = i / matCols;
            int mx = px + 2 + col * (matSlot + matGap);
            int my = matY + row * (matSlot + matGap);
            drawSlot(graphics, mx, my, matSlot);
            ItemStack stack = GuideCraftingRecipes.cycle(materials.get(i), time).copy();
            graphics.item(stack, mx + 1, my + 1);
            graphics.itemDecorations(this.font, stack, mx + 1, my + 1);
            registerItemHit(mx, my, matSlot, stack.getItem());
            if (mouseX >= mx && mouseY >= my && mouseX < mx + matSlot && mouseY < my + matSlot) {
                setItemTooltip(graphics, stack, mouseX, mouseY);
            }
        }
    }

    /**
     * Draws a centered "◀ Tier i / n ▶" row. The arrow hit rectangles use the same 2-pixel
     * horizontal and 1-pixel vertical padding as the hover test, so the highlight matches what is
     * clickable. Returns the y below the row.
     */
    private int renderVariantSwitcher(GuiGraphicsExtractor graphics, GuideBookPage.MultiblockPage page,
                                      int px, int y, int mouseX, int mouseY) {
        int n = page.recipes().size();
        int idx = Math.floorMod(multiblockVariantIndex, n);
        String label = "Tier " + (idx + 1) + " / " + n;

        int labelW = this.font.width(label);
        int arrowW = this.font.width("◀");
        int gap = 6;
        int totalW = arrowW + gap + labelW + gap + arrowW;
        int startX = px + (PAPER_W - totalW) / 2;
        int leftX = startX;
        int labelX = leftX + arrowW + gap;
        int rightX = labelX + labelW + gap;

        boolean hoverPrev = mouseX >= leftX - 2 && mouseX < leftX + arrowW + 2
                && mouseY >= y - 1 && mouseY < y + this.font.lineHeight + 1;
        boolean hoverNext = mouseX >= rightX - 2 && mouseX < rightX + arrowW + 2
                && mouseY >= y - 1 && mouseY < y + this.font.lineHeight + 1;

        int enabledColor = LINK_COLOR;
        int hoverColor = LINK_HOVER_COLOR;

        graphics.text(this.font, "◀", leftX, y, hoverPrev ? hoverColor : enabledColor, false);
        graphics.text(this.font, label, labelX, y, TEXT_COLOR, false);
        graphics.text(this.font, "▶", rightX, y, hoverNext ? hoverColor : enabledColor, false);

        this.variantPrevHit = new VariantArrowHit(leftX - 2, y - 1, leftX + arrowW + 2, y + this.font.lineHeight + 1);
        this.variantNextHit = new VariantArrowHit(rightX - 2, y - 1, rightX + arrowW + 2, y + this.font.lineHeight + 1);
        return y + this.font.lineHeight;
    }

    /**
     * Records a click target only for items that have a crafting page; any other item is
     * tooltip-only.
     */
    private void registerItemHit(int x, int y, Item item) {
        registerItemHit(x, y, SLOT, item);
    }

    private void registerItemHit(int x, int y, int size, Item item) {
        if (craftPageByItem.containsKey(item)) {
            itemHits.add(new ItemHit(x, y, x + size, y + size, item));
        }
    }

    /**
     * Items with a crafting page get a two-line tooltip with the click hint; other items get the
     * standard item tooltip.
     */
    private void setItemTooltip(GuiGraphicsExtractor graphics, ItemStack stack, int mouseX, int mouseY) {
        if (craftPageByItem.containsKey(stack.getItem())) {
            List<Component> lines = new ArrayList<>();
            lines.add(stack.getHoverName());
            lines.add(Component.literal("Click to view recipe").withStyle(ChatFormatting.GRAY));
            graphics.setTooltipForNextFrame(this.font, lines, Optional.empty(), mouseX, mouseY);
        } else {
            graphics.setTooltipForNextFrame(this.font, stack, mouseX, mouseY);
        }
    }

    private static void drawSlot(GuiGraphicsExtractor graphics, int x, int y) {
        drawSlot(graphics, x, y, SLOT);
    }

    /**
     * A 1-pixel darker border around a lighter fill, so the item drawn at a 1-pixel inset sits
     * inside it.
     */
    private static void drawSlot(GuiGraphicsExtractor graphics, int x, int y, int size) {
        graphics.fill(x, y, x + size, y + size, 0xFF8B7355);
        graphics.fill(x + 1, y + 1, x + size - 1, y + size - 1, 0xFFC6B089);
    }

    /**
     * Splits on newlines with limit -1 so that trailing empty segments are kept, then wraps each
     * segment to the width. Styling is lost through getString. Returns the y below the last line,
     * and callers add their own spacing.
     */
    private int drawWrapped(GuiGraphicsExtractor graphics, Component text, int x, int y, int width, int color) {
        for (String paragraph : text.getString().split("\n", -1)) {
            List<net.minecraft.util.FormattedCharSequence> lines = this.font.split(
                    FormattedText.of(paragraph), width);
            for (net.minecraft.util.FormattedCharSequence line : lines) {
                graphics.text(this.font, line, x, y, color, false);
                y += this.font.lineHeight;
            }
        }
        return y;
    }

    /**
     * Checks are ordered: home icon, TOC entries on the TOC page, tier arrows, then recipe-linked
     * items, all only for button index 1; the first match consumes the click. Only then does the
     * preview receive any button inside its rectangle.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean handledElsewhere) {
        if (event.button() == 1 && this.homeVisible && this.homeActive && isOverHome(event.x(), event.y())) {
            jumpToToc();
            return true;
        }
        if (event.button() == 1 && contentPage() instanceof GuideBookPage.TocPage) {
            for (TocHit hit : tocHits) {
                if (event.x() >= hit.x0 && event.x() < hit.x1 && event.y() >= hit.y0 && event.y() < hit.y1) {
                    jumpToContentPage(hit.pageIndex);
                    return true;
                }
            }
        }
        if (event.button() == 1) {
            if (variantPrevHit != null && variantPrevHit.contains(event.x(), event.y())) {
                cycleMultiblockVariant(-1);
                return true;
            }
            if (variantNextHit != null && variantNextHit.contains(event.x(), event.y())) {
                cycleMultiblockVariant(1);
                return true;
            }
            for (ItemHit hit : itemHits) {
                if (event.x() >= hit.x0 && event.x() < hit.x1 && event.y() >= hit.y0 && event.y() < hit.y1) {
                    // The stored index is a content index, which jumpToContentPage shifts by one
                    // to reach the screen page.
                    Integer pageIndex = craftPageByItem.get(hit.item);
                    if (pageIndex != null) {
                        jumpToContentPage(pageIndex);
                        return true;
                    }
                }
            }
        }
        if (multiblockPreview != null && contentPage() instanceof GuideBookPage.MultiblockPage) {
            if (multiblockPreview.mouseClicked(event.x(), event.y(), event.button(),
                    lastPreviewX, lastPreviewY, lastPreviewW, lastPreviewH)) {
                return true;
            }
        }
        return super.mouseClicked(event, handledElsewhere);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Forwarded without a page or bounds check; the preview is null on any page other than a
        // multiblock page, so this only acts there.
        if (multiblockPreview != null && multiblockPreview.mouseReleased(event.button())) {
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (multiblockPreview != null && multiblockPreview.mouseDragged(dragX, dragY)) {
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolls reach the preview only with the viewport rectangle from the last render, and
        // anything it does not consume goes to the base screen.
        if (multiblockPreview != null && contentPage() instanceof GuideBookPage.MultiblockPage) {
            if (multiblockPreview.mouseScrolled(scrollY, mouseX, mouseY,
                    lastPreviewX, lastPreviewY, lastPreviewW, lastPreviewH)) {
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The base screen handles keys first, such as Escape. The left and right movement keys
        // then turn pages and are consumed even when the book is already at an end.
        if (super.keyPressed(event)) {
            return true;
        }
        if (minecraft != null && minecraft.options.keyLeft.matches(event)) {
            pageBack();
            return true;
        }
        if (minecraft != null && minecraft.options.keyRight.matches(event)) {
            pageForward();
            return true;
        }
        return false;
    }

    /**
     * pageIndex is the entry's content index, passed unchanged to jumpToContentPage.
     */
    private record TocHit(int x0, int y0, int x1, int y1, int pageIndex) {
    }

    private record ItemHit(int x0, int y0, int x1, int y1, Item item) {
    }

    /**
     * Half-open bounds: a point on x1 or y1 lies outside.
     */
    private record VariantArrowHit(int x0, int y0, int x1, int y1) {
        boolean contains(double x, double y) {
            return x >= x0 && x < x1 && y >= y0 && y < y1;
        }
    }
}
