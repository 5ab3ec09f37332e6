/*
 * Distorts 2D points around a movable lens position for fisheye viewing. transform finds a
 * magnification from the point's distance to the lens, using the selected distance metric and
 * falloff curve. It then shrinks the point's offset from the lens by that factor on the enabled
 * axes. Defaults are focus radius 100, inner radius 0, weight 9, Euclidean distance and falloff
 * type 6.
 */
package com.ibm.research.fanlensbrowser;

import java.awt.geom.Point2D;

public final class FisheyeLens extends LensModel implements PointTransform {
	public float innerRadius;
	public short metric;
	public DistanceMetric distanceFn;
	public Falloff falloff;
	public boolean useX;
	public boolean useY;
	private int mode = 0;

	public FisheyeLens() {
		this(100.0F, 0.0F, 9.0F);
	}
	
	private FisheyeLens(float r, float r0, float h) {
		// Starting at -1 keeps setMetric((short) 1) below from being skipped by its equal-value
		// early return.
		this.metric = -1;
		this.useX = true;
		this.useY = true;
		// The focus radius must be set before the inner radius, since setInnerRadius rejects
		// values above it.
		this.setFocusRadius(r);
		this.setInnerRadius(r0);
		this.setWeight(h);
		this.setMetric((short) 1);
		this.setFalloff((short) 6);
	}
	
	private float lensStrength(float x, float y) {
		return this.weight(this.scaledDistance(x, y));
	}
	
	private float scaledDistance(float x, float y) {
		if (!this.useX) {
			return this.distanceFn.distance(0.0F, y - this.lensPositionY);
		} else if (!this.useY) {
			return this.distanceFn.distance(x - this.lensPositionX, 0.0F);
		} else {
			return this.distanceFn.distance(x - this.lensPositionX, y - this.lensPositionY);
		}
	}
	
	/**
	 * The result is focusHeight times the falloff at the distance's position between the scaled
	 * inner radius and focusRadius, capped at focusHeight. Example with focusHeight 9, focusRadius
	 * 100, innerRadius 0 and falloff 6: distance 50 gives ratio 0.5, falloff 0.5 and result 4.5.
	 */
	private float weight(float distance) {
		if (this.focusHeight == 0.0F) {
			return 0.0F;
		} else {
			float scaledInnerRadius = this.innerRadius / this.computeFocus();
			if (distance > this.focusRadius) {
				return Math.min(this.focusHeight * this.applyFalloff(1.0F), this.focusHeight);
			} else if (distance < scaledInnerRadius) {
				return Math.min(this.focusHeight * this.applyFalloff(0.0F), this.focusHeight);
			} else {
				float ratio = (distance - scaledInnerRadius) / (this.focusRadius - scaledInnerRadius);
				return Math.min(this.focusHeight * this.applyFalloff(ratio), this.focusHeight);
			}
		}
	}
	
	private float applyFalloff(float ratio) {
		return this.falloff.weight(ratio);
	}
	
	@Override
	public final void setLensPositionX(float x) {
		// When bounds exists, its corner follows the lens position offset by innerRadius.
		if (this.bounds != null) {
			this.bounds.x = x - this.innerRadius;
		}

		super.setLensPositionX(x);
	}

	@Override
	public final void setLensPositionY(float y) {
		if (this.bounds != null) {
			this.bounds.y = y - this.innerRadius;
		}

		super.setLensPositionY(y);
	}
	
	private void setInnerRadius(float value) {
		if (this.innerRadius != value) {
			if (this.focusRadius < value) {
				return;
			}
			float oldValue = this.innerRadius;
			this.innerRadius = value;
			this.fireFloatChange("focusRadius", oldValue, value);
		}
	}
	
	private float computeFocus() {
		return 10.0F / (10.0F - this.focusHeight);
	}

	private float magnification(float x, float y) {
		if (!this.enabled) {
			return 1.0F;
		} else {
			return (float)this.computeMagnification(x, y, this.mode);
		}
	}	
	
	/**
	 * Mode 0 returns 10 / (10 - strength) without the clamp: strength 4.5 gives about 1.82, and
	 * strength 0 gives 1. Modes 1 and 2 use the distance divided by the metric length of (300,
	 * 300), about 424 for Euclidean. At normalized distance 0 they give 2 and 4, and mode 2 drops
	 * to 1 at normalized distance 1.
	 */
	private double computeMagnification(float x, float y, int m) {
		double magn = 1.0D;
		double maxSpread = 300.0D;
		double s = 0.0D;
		double dist = 0.0D;

		if (!this.useX) {
			s = (double)this.distanceFn.distance(0.0F, (float)maxSpread);
		} else if (!this.useY) {
			s = (double)this.distanceFn.distance((float)maxSpread, 0.0F);
		} else {
			s = (double)this.distanceFn.distance((float)maxSpread, (float)maxSpread);
		}

		dist = this.scaledDistance(x, y) / s;
		
		if(m == 0) { 
			return 10.0F / (10.0F - this.lensStrength(x, y));
		} else if (m == 1) {
			magn = 1.0D + 1.0D / (1.0D + 2.0D * dist * dist);
		} else if (m == 2) {
			magn = (3.0D + 1.0D) / (3.0D * dist + 1.0D);
		}
		
		// Only modes 1 and 2 reach this clamp, so they never shrink a point's offset.
		if(magn < 1.0D) {
			magn = 1.0D;
		}
		
		return magn;		
	}
	
	/**
	 * Example: with the lens at x 100 and magnification 2, x 140 maps to 120, halving its offset
	 * from the lens.
	 */
	private float warpX(float x, float magn) {
		return this.enabled && this.useX ? (x - this.lensPositionX) / magn + this.lensPositionX + 1.0E-8F : x;
	}

	private float warpY(float y, float magn) {
		return this.enabled && this.useY ? (y - this.lensPositionY) / magn + this.lensPositionY + 1.0E-8F : y;		
	}
	
	/**
	 * out may be null, which allocates a Point2D.Float, or it may be the same object as in for
	 * in-place use. A magnification of exactly 1 copies the input unchanged.
	 */
	public final Point2D transform(Point2D in, Point2D out) {
		float x = (float)in.getX();
		float y = (float)in.getY();
		float magn = this.magnification(x, y);

		if (out == null) {
			out = new Point2D.Float();
		}
		
		if (magn != 1.0F) {
			out.setLocation((double)this.warpX(x, magn),	(double)this.warpY(y, magn));
		} else if (out != in) {
			out.setLocation(in);
		}

		return out;
	}
	
	private void setMetric(short type) {
		if (this.metric == type) {
			return;
		}
		// The change is announced with the old metric before the field is overwritten. Types 0, 1
		// and 2 select the sum of absolute offsets, Euclidean length and the larger absolute
		// offset. Any other type updates metric but keeps the previous distanceFn.
		this.fireIntChange("metric", this.metric, type);
		this.metric = type;
		switch(type) {
		case 0:
			this.distanceFn = new DistanceMetric() {
				public final float distance(float dx, float dy) {
					return Math.abs(dx) + Math.abs(dy);
				}
			};
			break;
		case 1:
			this.distanceFn = new DistanceMetric() {
				public final float distance(float dx, float dy) {
					return (float)Math.sqrt(dx*dx + dy*dy);					
				}
			};
			break;
		case 2:
			this.distanceFn = new DistanceMetric() {
				public final float distance(float dx, float dy) {
					return Math.max(Math.abs(dx), Math.abs(dy));
				}
			};
		}
	}
	
	/**
	 * Each curve takes a ratio from 0 at the inner radius to 1 at focusRadius. An unknown type
	 * leaves falloff unchanged.
	 */
	private void setFalloff(short type) {
		switch(type) {
		case 0:
			this.falloff = new Falloff() {
				public final float weight(float k) {
					return (float)Math.exp(-k * k / 0.1D);
				}
			};
			break;
		case 1:
			this.falloff = new Falloff() {
				public final float weight(float k) {
					return (float)Math.cos((k * Math.PI) / 2.0D);
				}
			};
			break;
		case 2:
			this.falloff = new Falloff() {
				public final float weight(float k) {
					return (float)Math.cos((k * Math.PI) / 2.0D);
				}
			};
			break;
		case 3:
			this.falloff = new Falloff() {
				public final float weight(float k) {
					return 1.0F - k;
				}
			};
			break;
		case 4:
			this.falloff = new InvertedFalloff(new Falloff() {
				public final float weight(float k) {
					return (float)Math.cos((k * Math.PI) / 2.0D);
				}
			});
			break;
		case 5:
			this.falloff = new Falloff() {
				public final float weight(float k) {
					float k2 = -0.75F * k*k*k + 1.5F * k*k + 0.25F * k;
					return 1.0F - k2;
				}
			};
			break;
		case 6:
			this.falloff = new Falloff() {
				public double steepness = 9.0D;
				public final float weight(float k) {
					// With steepness 9 this reduces to 1 - k, e.g. k 0.5 gives 9 * 0.5 * 10 / 10 /
					// 9 = 0.5.
					return (1.0F == k) ? 0.0F : 
						(float)((this.steepness * (1.0F - k)) * 10.0D / (this.steepness + 1.0D) / 9.0D);
				}
	        };
	        break;
		case 7:
	        this.falloff = new Falloff() {
				public double peak = 1.0D;
				public double spread = 16.0D;
				
				public final float weight(float k) {
					// With peak 1 and spread 16, k 0 gives 0.5 and k 1 gives 1/18.
					return (float)(this.peak / (1.0D + this.peak + this.spread * k * k));
				}
			};
		}
			
	}
}
