/*
 * Container screen for the wind turbine. It draws a layered energy gauge and status lines from the
 * block entity's ContainerData. Slot 0 is the stored energy and slot 1 the capacity, both used by
 * the gauge and its tooltip. Slots 2, 3 and 5 fill the production, wind and mast height lines, and
 * slot 4 is the active flag. The background and gauge are drawn first, then the standard container
 * content, then the status text on top.
 */
package BraneFen.client.screen;

import BraneFen.world.menu.WindTurbineMenu;
import BraneFen.world.wind.WindTurbineStructure;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;

public class WindTurbineScreen extends AbstractContainerScreen<WindTurbineMenu> {
   private static final Identifier GUI_BACKGROUND = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/gui_background.png");
   private static final Identifier SIDE_BG = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/background.png");
   private static final Identifier ENERGY_SPRITE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy.png");
   private static final Identifier ENERGY_BAR_FILL = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/energy_bar_fill.png");
   private static final Identifier GLASSE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/common/glasse.png");
   private static final int ENERGY_FILL_INSET = 2;
   private static final int ENERGY_INNER_W = 18;
   private static final int ENERGY_INNER_H = 42;
   private static final int ENERGY_BAR_TEX_W = 16;
   private static final int ENERGY_BAR_TEX_H = 32;

   public WindTurbineScreen(WindTurbineMenu menu, Inventory playerInventory, Component title) {
      super(menu, playerInventory, title);
      this.titleLabelX = 8;
      this.titleLabelY = 6;
      this.inventoryLabelY = 72;
   }

   protected void init() {
      super.init();
      // Centres the inventory label across the image. This has to happen in init, where the font
      // is available.
      this.inventoryLabelX = (this.imageWidth - this.font.width(this.playerInventoryTitle)) / 2;
   }

   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      int x = this.leftPos;
      int y = this.topPos;
      graphics.blit(RenderPipelines.GUI_TEXTURED, GUI_BACKGROUND, x, y, 0.0F, 0.0F, 176, 166, 176, 166);
      graphics.blit(RenderPipelines.GUI_TEXTURED, SIDE_BG, x + 13, y + 21, 0.0F, 0.0F, 16, 32, 16, 32);
      // The fill is drawn before the frame sprite and the glass overlay, so both sit on top of the
      // coloured bar.
      this.renderEnergyFill(graphics, x, y);
      graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_SPRITE, x + 9, y + 18, 0.0F, 0.0F, 24, 48, 24, 48);
      graphics.blit(RenderPipelines.GUI_TEXTURED, GLASSE, x + 14, y + 23, 0.0F, 0.0F, 14, 31, 14, 31);
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
      ContainerData data = this.menu.getBlockEntity().getDataAccess();
      // Any non-zero value in slot 4 counts as active. The flag picks both the status text and its
      // colour.
      boolean active = data.get(4) != 0;
      Component status = Component.translatable(active ? "gui.electrical_power.wind_turbine.active" : "gui.electrical_power.wind_turbine.inactive");
      graphics.centeredText(this.font, status, x + this.imageWidth / 2, y + 22, active ? -8586240 : -38294);
      graphics.centeredText(this.font, Component.translatable("gui.electrical_power.wind_turbine.production", data.get(2)), x + this.imageWidth / 2, y + 34, -2039584);
      graphics.centeredText(this.font, Component.translatable("gui.electrical_power.wind_turbine.wind", data.get(3)), x + this.imageWidth / 2, y + 46, -5189377);
      // Shows the current mast height next to the minimum and maximum that WindTurbineStructure
      // allows.
      graphics.centeredText(this.font, Component.translatable("gui.electrical_power.wind_turbine.height", data.get(5), WindTurbineStructure.minMastHeight(), WindTurbineStructure.maxMastHeight()), x + this.imageWidth / 2, y + 58, -3618616);
   }

   private void renderEnergyFill(GuiGraphicsExtractor graphics, int x, int y) {
      ContainerData data = this.menu.getBlockEntity().getDataAccess();
      int amount = data.get(0);
      // A capacity of 0 or less is raised to 1 to avoid dividing by zero; the fill is then clamped
      // to the bar height.
      int cap = Math.max(1, data.get(1));
      // Rounding up makes any stored energy show at least one pixel. For example, amount 1 of cap
      // 1000 gives ceil(0.042) = 1 px, and 500 of 1000 gives 21 px.
      int filledPx = Mth.clamp(Mth.ceil((float)(amount * ENERGY_INNER_H) / (float)cap), 0, ENERGY_INNER_H);
      if (filledPx > 0) {
         int px = x + 10 + ENERGY_FILL_INSET;
         int py = y + 19 + ENERGY_FILL_INSET;
         int bottom = py + ENERGY_INNER_H;
         int clipTop = bottom - filledPx;
         // Clip the full bar so only the filled part from the bottom is drawn
         graphics.enableScissor(px, clipTop, px + ENERGY_INNER_W, bottom);
         // The 16×32 texture is stretched over the full 18×42 inner area. The scissor set just
         // before keeps only the bottom filledPx rows.
         graphics.blit(RenderPipelines.GUI_TEXTURED, ENERGY_BAR_FILL, px, py, 0.0F, 0.0F, ENERGY_INNER_W, ENERGY_INNER_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H, ENERGY_BAR_TEX_W, ENERGY_BAR_TEX_H);
         graphics.disableScissor();
      }
   }

   protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
      // A hovered slot holding an item takes priority. The energy tooltip appears only over the
      // 24×48 gauge when no such slot is hovered.
      if (this.hoveredSlot != null && this.hoveredSlot.hasItem() || !inside(mouseX, mouseY, this.leftPos + 9, this.topPos + 18, 24, 48)) {
         super.extractTooltip(graphics, mouseX, mouseY);
      } else {
         ContainerData data = this.menu.getBlockEntity().getDataAccess();
         graphics.setComponentTooltipForNextFrame(this.font, List.of(Component.translatable("gui.electrical_power.energy_storage", data.get(0), data.get(1))), mouseX, mouseY);
      }
   }

   /**
    * The test is half-open, so the right and bottom edges (rx + rw, ry + rh) fall outside the
    * rectangle.
    */
   private static boolean inside(int mx, int my, int rx, int ry, int rw, int rh) {
      return mx >= rx && mx < rx + rw && my >= ry && my < ry + rh;
   }
}
