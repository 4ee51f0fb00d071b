/*
 * An image view that stores freehand polygons both as point lists and as Path objects, and strokes
 * the paths over its image. The constructor rebuilds paths from given polygons; touch input
 * appends a new polygon and path together on press and extends the last of each on every move;
 * onDraw strokes every path in the accent colour.
 */
package com.aldatro.partesplantacion.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.aldatro.partesplantacion.R;
import com.aldatro.partesplantacion.data.wrappers.CoordenadasPoligono;
import com.aldatro.partesplantacion.data.wrappers.PoligonoPlano;

import java.util.ArrayList;

public class PlanoView extends AppCompatImageView {
    private ArrayList<PoligonoPlano> mPoligonosPlano;
    private ArrayList<Path> mPaths;

    public PlanoView(Context context, ArrayList<PoligonoPlano> poligonosPlano) {
        super(context);

        mPoligonosPlano = poligonosPlano;
        mPaths = new ArrayList<>();

        for (PoligonoPlano poligonoPlano : mPoligonosPlano) {
            // Index of the path this polygon will get; a polygon with no points adds no path.
            int pathIndex = mPaths.size();

            for (int i = 0; i < poligonoPlano.mxy.size(); i++) {
                float x = poligonoPlano.mxy.get(i).mx;
                float y = poligonoPlano.mxy.get(i).my;

                // The first point starts the path and each later one adds a segment, so points
                // (0,0), (10,0), (10,10) give two open segments.
                if (i == 0) {
                    mPaths.add(new Path());
                    mPaths.get(pathIndex).moveTo(x, y);
                } else {
                    mPaths.get(pathIndex).lineTo(x, y);
                }
            }
        }
    }

    /**
     * Returns the live list, so it includes polygons drawn by touch.
     */
    public ArrayList<PoligonoPlano> getPoligonosPlano() {
        return mPoligonosPlano;
    }

    public void clearPolygons() {
        // Fresh lists replace the fields, so a list fetched earlier from getPoligonosPlano keeps
        // the old polygons.
        mPaths = new ArrayList<>();
        mPoligonosPlano = new ArrayList<>();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each event records its point here, so extra redraws add nothing and moves between redraws are kept.
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PoligonoPlano poligonoPlano = new PoligonoPlano();
                poligonoPlano.mxy = new ArrayList<>();

                poligonoPlano.mxy.add(new CoordenadasPoligono(x, y));

                mPoligonosPlano.add(poligonoPlano);

                mPaths.add(new Path());

                mPaths.get(mPaths.size() - 1).moveTo(x, y);

                break;
            case MotionEvent.ACTION_MOVE:
                // Skips moves that arrive before any press has created a polygon.
                if (mPoligonosPlano.size() > 0 && mPaths.size() > 0) {
                    mPoligonosPlano.get(mPoligonosPlano.size() - 1).mxy.add(new CoordenadasPoligono(x, y));

                    mPaths.get(mPaths.size() - 1).lineTo(x, y);
                }

                break;
            // Lifting leaves the polygon as drawn; the next press starts another.
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_CANCEL:

                break;
            case MotionEvent.ACTION_OUTSIDE:
            default:
        }

        invalidate();

        // Consuming the press is what makes later move events reach this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));

        // Drawn after the image, so lines appear on top.
        for (Path path : mPaths) {
            canvas.drawPath(path, paint);
        }
    }
}
