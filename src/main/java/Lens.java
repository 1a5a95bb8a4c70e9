//When you move the lens,
//you have to remember that any over areas of the window that were distorted need to be 
//erased first

public final class Lens {
    //The 'main' directional speed

    private double phaseX = 0.0, phaseY = 0.0, speedX = 0.0, speedY = 0.0;
    //The lensmap-- table of weight values that determines
    //the intensity of distortion in each point

    public int width, height;  //The width and height
    public int strength;  //Strength-- multiplier
    int[] lensMap, rowOffsets;
    int centerX, centerY, prevCenterX, prevCenterY, halfWidth, halfHeight; //Current and previous positions
    int background;  //Background color
    boolean skipFrame = false;  // Setting this to true will cause the next render call to be skipped

    public final void render(Screen32 target, Screen32 source) {
        //target -- Screen to render to
        //source -- Screen to render from
        //Calculate where to start and end rendering
        //(May be beyond borders of screen if the distortion
        //is only half visible)
        if (skipFrame) {
            skipFrame = false;
            return;
        }
        int rx = 0,
                ry = 0,
                h = height,
                w = width,
                sx = centerX - halfWidth, //target x accumulator
                sy = centerY - halfHeight;    //target y accumulator

        if (sy + height >= target.height) {
            h = target.height - sy;
        }
        if (sy < 0) {
            ry = -sy;
            sy = 0;
        }
        if (sx + width >= target.width) {
            w = target.width - sx;
        }
        if (sx < 0) {
            rx = -sx;
            sx = 0;
        }

        for (int i = ry; i < h; i++) {
            int x = sx;           //Set x accumulator to left-most drawable point
            for (int i2 = rx; i2 < w; i2++) {
                //Get weight value for pixel
                int weight = 65536 - lensMap[i2 + rowOffsets[i]];
                //source x & y use fixed-point notation
                //var weight is used as a multiplier here so that
                //the lens map can have a simple, linear shape, but
                //the distortion looks like a smoother curve
                int source_x = ((x - centerX) * weight >> 16) + centerX; //get x coordinate of pixel image will be pulled from
                int source_y = ((sy - centerY) * weight >> 16) + centerY; //get y coordinate of pixel image will be pulled from


                if (source_x < source.width && source_x >= 0 && source_y < source.height && source_y >= 0) {
                    //error-checking
                    //If this coordinate falls outside of the screen, draw the background color
                    //to prevent an illegal access error!
                    //Otherwise, set pixel to desired color...
                    target.pixels[x + target.rowOffsets[sy]] = source.pixels[source_x + source.rowOffsets[source_y]];
                } else {
                    target.pixels[x + target.rowOffsets[sy]] = background;
                }

                //Increase x accumulator
                x++;
            } //Increase y accumulator
            sy++;
        }
    }

    public Lens(int w, int h, double sx, double sy, int bg) {

        speedX = sx;
        speedY = sy;
        strength = 1024;            // Default strength value -- 1024

        background = bg;
        width = w;
        height = h;

        halfWidth = width >> 1;
        halfHeight = height >> 1;
        centerX = halfWidth;
        centerY = halfHeight;

        prevCenterX = halfWidth;
        prevCenterY = halfHeight;
        lensMap = new int[width * height];
        rowOffsets = new int[height];

        //Store offsets in a lookup table so that
        //they only have to be calculated once, rather
        //than every frame
        for (int i = 0, i2 = 0; i < height; i++) {
            rowOffsets[i] = i2;
            i2 += width;
        }

    }

    public final void buildLensMap() {

        //The following is configured for a circular lens
        double fx, fy, d;
        for (int i = 0; i < height; i++) {
            for (int i2 = 0; i2 < width; i2++) {
                //Get coordinates of pixel 
                fx = (double) (i2 - (width / 2)) / (width / 2);
                fy = (double) (i - (height / 2)) / (height / 2);
                //Get distance from center
                d = 1 - Math.sqrt(fx * fx + fy * fy);
                if (d < 0) {
                    d = 0;
                }

                lensMap[i2 + rowOffsets[i]] = (int) (d * (strength << 4));
            }
        }

    }

    public final void setTarget(int x, int y, boolean appendToLast) {

        //When appendToLast is set, the current center
        //becomes the previous one before moving


        if (appendToLast) {
            prevCenterX = centerX;
            prevCenterY = centerY;
        }

        //set lens center
        centerX = x;
        centerY = y;

    }

    public final void copyPreviousRegion(Screen32 source, Screen32 target) {

        int px, pwidth, py, pheight;
        if (prevCenterX > centerX) {
            //and copy the region there to target
            px = (prevCenterX + halfWidth) - ((prevCenterX) - centerX);
            pwidth = ((prevCenterX) - centerX) + 2;
        } else {
            px = prevCenterX - halfWidth;
            pwidth = centerX - prevCenterX;

        }
        py = prevCenterY - halfHeight;

        pheight = height;

        if (px < 0) {
            pwidth += px;
            px = 0;
        }
        if (px + pwidth > target.width) {
            pwidth -= (px + pwidth) - target.width;
        }
        if (py < 0) {
            pheight += py;
            py = 0;
        }
        if (py + pheight > target.height) {
            pheight -= (py + pheight) - target.height;
        }
        int i, i2;
        int drawoffset = target.width - pwidth;
        for (i2 = px + (py * target.width), i = 0; i < pheight; i++) {
            for (int p = 0; p < pwidth; p++) {
                int x = px + p, y = py + i;
                target.pixels[i2] = x < source.width && y < source.height ? source.pixels[x + source.rowOffsets[y]] : background;
                i2++;
            }
            i2 += drawoffset;
        }

        if (prevCenterY > centerY) {
            //and copy the region there to target
            py = (prevCenterY + halfHeight) - ((prevCenterY) - centerY);
            pheight = ((prevCenterY) - centerY) + 2;
        } else {
            py = prevCenterY - halfHeight;
            pheight = centerY - prevCenterY;

        }
        px = prevCenterX - halfWidth;
        pwidth = width;

        if (px < 0) {
            pwidth += px;
            px = 0;
        }

        if (px + pwidth > target.width) {
            pwidth -= (px + pwidth) - target.width;
        }
        if (py < 0) {
            pheight += py;
            py = 0;
        }

        if (py + pheight > target.height) {
            pheight -= (py + pheight) - target.height;
        }

        drawoffset = target.width - pwidth;
        for (i2 = px + (py * target.width), i = 0; i < pheight; i++) {
            for (int p = 0; p < pwidth; p++) {
                int x = px + p, y = py + i;
                target.pixels[i2] = x < source.width && y < source.height ? source.pixels[x + source.rowOffsets[y]] : background;
                i2++;
            }
            i2 += drawoffset;
        }

        //First the uncovered column range is copied, then the uncovered row range.
        //In order to prevent errors with indexing the array out of bounds,
        //the coordinates are clipped to the screen first,
        //and pwidth/pheight are decreased by the clipped amount
        //so the correct number of pixels are copied

    }

    public final void orbit(int xradius, int yradius, double zoomMulti) {

        prevCenterX = centerX;
        prevCenterY = centerY;

        phaseX += speedX;
        phaseY += speedY;
        int srx = (int) (xradius * zoomMulti),
                sry = (int) (yradius * zoomMulti);

        centerX = (int) ((Math.sin(phaseX) * (srx >> 1)) + (xradius >> 1));
        centerY = (int) ((Math.sin(phaseY) * (sry >> 1)) + (yradius >> 1));

    }
}
