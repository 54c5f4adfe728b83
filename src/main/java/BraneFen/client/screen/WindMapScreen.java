/*
 * Draws a top-down terrain map of the 280×168 blocks around the player into a runtime texture, and
 * shows the wind and biome rating for the hovered block, or for the player when nothing is
 * hovered. init registers the texture and forces a first rebuild. tick redraws when the player
 * changes X or Z, and otherwise every 40 ticks. rebuildMap also fills the surfaceY cache, which
 * extractRenderState reads to turn a hovered pixel into a world position. Closing or removing the
 * screen frees the texture and clears cachedCenter, so a reopened screen starts from a fresh
 * texture and a full redraw.
 */
package BraneFen.client.screen;

import BraneFen.client.WindSoundClient;
import BraneFen.world.wind.WindBiomeRating;
import BraneFen.world.wind.WindIntensity;
import BraneFen.world.wind.WindSample;
import BraneFen.world.wind.WindSimulator;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

import org.jetbrains.annotations.Nullable;

public class WindMapScreen extends Screen {
   private static final int MAP_WIDTH = 280;
   private static final int MAP_HEIGHT = 168;
   private static final int PANEL_MARGIN_X = 12;
   private static final int PANEL_HEADER = 30;
   private static final int PANEL_FOOTER = 63;
   private static final int PANEL_WIDTH = 304;
   private static final int PANEL_HEIGHT = 261;
   private static final int PANEL_Y_SHIFT = -7;
   private static final int PANEL_TEXTURE_Y_OFFSET = 6;
   private static final int MAP_X_INSET_LEFT = 1;
   private static final int MAP_X_INSET_RIGHT = 0;
   private static final int MAP_Y_OFFSET = -4;
   /**
    * The display is one pixel narrower than the texture because the first texture column is never
    * drawn.
    */
   private static final int MAP_DISPLAY_WIDTH = 279;
   /**
    * Half of MAP_WIDTH: the player's X sits at texture column 140, and HALF_HEIGHT puts the
    * player's Z at row 84.
    */
   private static final int HALF_WIDTH = 140;
   private static final int HALF_HEIGHT = 84;
   private static final Identifier PANEL_TEXTURE = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/wind_map.png");
   private static final Identifier TEXTURE_ID = Identifier.fromNamespaceAndPath("electrical_power", "textures/gui/wind_map_runtime");
   @Nullable
   private DynamicTexture mapTexture;
   @Nullable
   private BlockPos cachedCenter;
   /**
    * A row-major height cache laid out like the texture, index mz * MAP_WIDTH + mx. It is only
    * valid for cachedCenter, which is the centre of the last rebuild.
    */
   private final int[] surfaceY = new int[MAP_WIDTH * MAP_HEIGHT];
   /**
    * Ticks left before the next periodic redraw while the player stays in place; each successful
    * rebuild resets it to 40.
    */
   private int rebuildCooldown;

   public WindMapScreen() {
      super(Component.translatable("gui.electrical_power.wind_map"));
   }

   protected void init() {
      super.init();
      this.ensureTexture();
      this.rebuildMap(true);
   }

   public void tick() {
      super.tick();
      if (this.rebuildCooldown > 0) {
         --this.rebuildCooldown;
      }

      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.player != null) {
         BlockPos now = minecraft.player.blockPosition();
         // Only X and Z are compared, so jumping or falling does not trigger a redraw. The else
         // branch reaches rebuildMap with the cooldown at 0, which rebuildMap accepts as a reason
         // to redraw.
         if (this.cachedCenter == null || this.cachedCenter.getX() != now.getX() || this.cachedCenter.getZ() != now.getZ()) {
            this.rebuildMap(false);
         } else if (this.rebuildCooldown == 0) {
            this.rebuildMap(false);
            this.rebuildCooldown = 40;
         }

      }
   }

   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
      Minecraft minecraft = Minecraft.getInstance();
      Level level = minecraft.level;
      if (level != null && minecraft.player != null && this.mapTexture != null) {
         // The panel is centred on the screen and raised by PANEL_Y_SHIFT. The map origin is then
         // offset from the panel by the header and margin constants.
         int panelX = (this.width - PANEL_WIDTH) / 2;
         int panelY = (this.height - PANEL_HEIGHT) / 2 + PANEL_Y_SHIFT;
         int originX = panelX + PANEL_MARGIN_X;
         int originY = panelY + PANEL_HEADER;
         int mapX = originX + MAP_X_INSET_LEFT;
         int mapY = originY + MAP_Y_OFFSET;
         graphics.blit(RenderPipelines.GUI_TEXTURED, PANEL_TEXTURE, panelX, panelY + PANEL_TEXTURE_Y_OFFSET, 0.0F, 0.0F, PANEL_WIDTH, PANEL_HEIGHT, PANEL_WIDTH, PANEL_HEIGHT);
         graphics.centeredText(this.font, this.title, this.width / 2, panelY + 12, -1510657);
         // The first texture column is skipped, so screen x maps to texture x + 1
         graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE_ID, mapX, mapY, 1.0F, 0.0F, MAP_DISPLAY_WIDTH, MAP_HEIGHT, MAP_WIDTH, MAP_HEIGHT);
         BlockPos playerPos = minecraft.player.blockPosition();
         int hoverMapX = mouseX - mapX;
         int hoverMapZ = mouseY - mapY;
         boolean hovering = hoverMapX >= 0 && hoverMapX < MAP_DISPLAY_WIDTH && hoverMapZ >= 0 && hoverMapZ < MAP_HEIGHT;
         BlockPos shown = playerPos;
         if (hovering) {
            // Adds back the skipped column. For example, hovering screen offset 0 gives texture
            // column 1, so wx is the player's X − 139.
            int textureX = hoverMapX + 1;
            int wx = playerPos.getX() - HALF_WIDTH + textureX;
            int wz = playerPos.getZ() - HALF_HEIGHT + hoverMapZ;
            // The cache is indexed with the texture column, not the screen offset, so it matches
            // the pixel under the cursor.
            int sy = this.surfaceY[hoverMapZ * MAP_WIDTH + textureX];
            // Raising Y to at least the player's height means the wind sample is never taken below
            // the player's level.
            shown = new BlockPos(wx, Math.max(sy, playerPos.getY()), wz);
            graphics.fill(mapX + hoverMapX, mapY + hoverMapZ, mapX + hoverMapX + 1, mapY + hoverMapZ + 1, -1);
         }

         // Texture column 140 (the player) is drawn at screen offset 139 because of the skipped
         // column.
         int px = mapX + 139;
         int pz = mapY + HALF_HEIGHT;
         // A 5×5 white square with a 3×3 coloured square on top, which gives the player marker a
         // one-pixel border.
         graphics.fill(px - 2, pz - 2, px + 3, pz + 3, -1);
         graphics.fill(px - 1, pz - 1, px + 2, pz + 2, -2088928);
         WindSample sample = WindSimulator.sampleLight(level, shown);
         WindBiomeRating biomeRating = WindBiomeRating.fromFactor(sample.biome());
         graphics.centeredText(this.font, Component.translatable("gui.electrical_power.wind_map.wind", sample.percent()), this.width / 2, originY + MAP_HEIGHT + 8, windConditionColor(WindSoundClient.intensityFromFactor(sample.total())));
         graphics.centeredText(this.font, Component.translatable("gui.electrical_power.wind_map.biome", biomeRating.displayName()), this.width / 2, originY + MAP_HEIGHT + 22, biomeRating.color());
         if (hovering) {
            graphics.centeredText(this.font, Component.translatable("gui.electrical_power.wind_map.position", shown.getX(), shown.getY(), shown.getZ()), this.width / 2, originY + MAP_HEIGHT + 36, -7824982);
         }

         // The hint moves down one line when the position line is shown, so the two never overlap.
         graphics.centeredText(this.font, Component.translatable("gui.electrical_power.wind_map.hint"), this.width / 2, originY + MAP_HEIGHT + (hovering ? 50 : 36), -10061944);
      }
   }

   public boolean keyPressed(KeyEvent event) {
      // The inventory key closes the screen, the way it closes container screens.
      if (this.minecraft != null && this.minecraft.options.keyInventory.matches(event)) {
         this.onClose();
         return true;
      } else {
         return super.keyPressed(event);
      }
   }

   /**
    * The game keeps running behind the map, so tick can follow the player's movement.
    */
   public boolean isPauseScreen() {
      return false;
   }

   public void removed() {
      // Both removed and onClose release the texture. The null check in releaseTexture makes the
      // second call do nothing.
      this.releaseTexture();
      super.removed();
   }

   public void onClose() {
      this.releaseTexture();
      super.onClose();
   }

   /**
    * Creates and registers the texture only once. Later calls reuse it until releaseTexture sets
    * it back to null.
    */
   private void ensureTexture() {
      if (this.mapTexture == null) {
         this.mapTexture = new DynamicTexture(() -> "electrical_power wind map", MAP_WIDTH, MAP_HEIGHT, true);
         Minecraft.getInstance().getTextureManager().register(TEXTURE_ID, this.mapTexture);
      }
   }

   private void releaseTexture() {
      if (this.mapTexture != null) {
         Minecraft.getInstance().getTextureManager().release(TEXTURE_ID);
         this.mapTexture.close();
         this.mapTexture = null;
         // Clearing the centre makes the next tick treat the map as stale and rebuild it.
         this.cachedCenter = null;
      }
   }

   /**
    * Does nothing without a level and player. Otherwise it scans the area north to south, row by
    * row. northHeights holds the previous row's surface heights per column, so each pixel is
    * shaded against the block directly north of it. Row 0 compares with itself and always gets
    * NORMAL brightness. The whole image is uploaded once after the loop.
    */
   private void rebuildMap(boolean force) {
      Minecraft minecraft = Minecraft.getInstance();
      Level level = minecraft.level;
      if (level != null && minecraft.player != null) {
         this.ensureTexture();
         if (this.mapTexture != null) {
            BlockPos center = minecraft.player.blockPosition();
            // A redraw happens when forced, when the map has never been drawn, when X or Z
            // changed, or when the cooldown has run out.
            if (force || this.cachedCenter == null || this.cachedCenter.getX() != center.getX() || this.cachedCenter.getZ() != center.getZ() || this.rebuildCooldown <= 0) {
               NativeImage pixels = this.mapTexture.getPixels();
               if (pixels != null) {
                  int[] northHeights = new int[MAP_WIDTH];

                  for(int mz = 0; mz < MAP_HEIGHT; ++mz) {
                     for(int mx = 0; mx < MAP_WIDTH; ++mx) {
                        int wx = center.getX() - HALF_WIDTH + mx;
                        int wz = center.getZ() - HALF_HEIGHT + mz;
                        int sy = level.getHeight(Heightmap.Types.WORLD_SURFACE, wx, wz);
                        this.surfaceY[mz * MAP_WIDTH + mx] = sy;
                        int argb = terrainColor(level, wx, wz, sy, mz == 0 ? sy : northHeights[mx]);
                        // The height is stored only after terrainColor has read the old value, so
                        // the next row sees this row's height.
                        northHeights[mx] = sy;
                        pixels.setPixelABGR(mx, mz, argbToAbgr(argb));
                     }
                  }

                  this.mapTexture.upload();
                  this.cachedCenter = center.immutable();
                  this.rebuildCooldown = 40;
               }
            }
         }
      }
   }

   /**
    * NativeImage.setPixelABGR takes red and blue in swapped places, so those two channels are
    * exchanged. For example, 0xFF112233 becomes 0xFF332211.
    */
   private static int argbToAbgr(int argb) {
      int a = argb >>> 24 & 255;
      int r = argb >>> 16 & 255;
      int g = argb >>> 8 & 255;
      int b = argb & 255;
      return a << 24 | b << 16 | g << 8 | r;
   }

   /**
    * Unloaded chunks get one fixed dark colour. The WORLD_SURFACE heightmap reports the Y above
    * the top block, so the block at surfaceY − 1 is read, kept at or above the world's minimum Y.
    * If that block is air, the block at surfaceY is used instead. A block with no map colour falls
    * back to the colour of the block below it.
    */
   private static int terrainColor(Level level, int x, int z, int surfaceY, int northY) {
      BlockPos probe = new BlockPos(x, surfaceY, z);
      if (!level.hasChunkAt(probe)) {
         return -15065040;
      } else {
         BlockPos surfacePos = new BlockPos(x, Math.max(level.getMinY(), surfaceY - 1), z);
         BlockState state = level.getBlockState(surfacePos);
         if (state.isAir()) {
            surfacePos = new BlockPos(x, surfaceY, z);
            state = level.getBlockState(surfacePos);
         }

         MapColor mapColor = state.getMapColor(level, surfacePos);
         if (mapColor == MapColor.NONE) {
            BlockPos below = surfacePos.below();
            mapColor = level.getBlockState(below).getMapColor(level, below);
         }

         // Shade like vanilla maps: brighter when higher than the northern neighbour, darker when lower
         MapColor.Brightness brightness;
         if (surfaceY > northY) {
            brightness = MapColor.Brightness.HIGH;
         } else if (surfaceY < northY) {
            brightness = MapColor.Brightness.LOW;
         } else {
            brightness = MapColor.Brightness.NORMAL;
         }

         return mapColor.calculateARGBColor(brightness);
      }
   }

   /**
    * Maps each wind intensity to a fixed opaque ARGB text colour, used for the wind line under the
    * map.
    */
   private static int windConditionColor(WindIntensity intensity) {
      int color;
      switch (intensity) {
         case STRONG -> color = -12192;
         case MEDIUM -> color = -7286529;
         case WEAK -> color = -6244152;
         case NONE -> color = -9404272;
         default -> throw new MatchException((String)null, (Throwable)null);
      }

      return color;
   }
}
