// Stand-in for JSR 184 (M3G), which no registry serves: a real 4x4 matrix, since the game reads results back.
package javax.microedition.m3g;

public class Transform {
	// row-major: m[row * 4 + column]
	private float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public Transform(Transform t) {
		set(t);
	}

	public void setIdentity() {
		m = new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
	}

	public void set(Transform t) {
		m = (float[])t.m.clone();
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	// this = this * t
	void multiply(Transform t) {
		float[] r = new float[16];
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				float sum = 0;
				for (int k = 0; k < 4; k++) {
					sum += m[i * 4 + k] * t.m[k * 4 + j];
				}
				r[i * 4 + j] = sum;
			}
		}
		m = r;
	}

	private void multiply(float[] matrix) {
		Transform t = new Transform();
		t.m = matrix;
		multiply(t);
	}

	public void postTranslate(float tx, float ty, float tz) {
		multiply(new float[] {1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1});
	}

	public void postScale(float sx, float sy, float sz) {
		multiply(new float[] {sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1});
	}

	// angle in degrees about the axis (ax, ay, az)
	public void postRotate(float angle, float ax, float ay, float az) {
		float len = (float)Math.sqrt(ax * ax + ay * ay + az * az);
		// A zero-length axis with a nonzero angle returns unchanged here, while M3G's Transform
		// throws IllegalArgumentException.
		if (angle == 0 || len == 0) {
			return;
		}
		ax /= len;
		ay /= len;
		az /= len;
		float c = (float)Math.cos(Math.toRadians(angle));
		float s = (float)Math.sin(Math.toRadians(angle));
		float t = 1 - c;
		multiply(new float[] {
			t * ax * ax + c, t * ax * ay - s * az, t * ax * az + s * ay, 0,
			t * ax * ay + s * az, t * ay * ay + c, t * ay * az - s * ax, 0,
			t * ax * az - s * ay, t * ay * az + s * ax, t * az * az + c, 0,
			0, 0, 0, 1});
	}

	// Gauss-Jordan with partial pivoting; a singular matrix throws.
	public void invert() {
		float[] a = (float[])m.clone();
		float[] r = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
		for (int col = 0; col < 4; col++) {
			int pivot = col;
			for (int row = col + 1; row < 4; row++) {
				if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
					pivot = row;
				}
			}
			if (a[pivot * 4 + col] == 0) {
				throw new ArithmeticException("singular matrix");
			}
			for (int k = 0; k < 4; k++) {
				float tmp = a[col * 4 + k];
				a[col * 4 + k] = a[pivot * 4 + k];
				a[pivot * 4 + k] = tmp;
				tmp = r[col * 4 + k];
				r[col * 4 + k] = r[pivot * 4 + k];
				r[pivot * 4 + k] = tmp;
			}
			float d = a[col * 4 + col];
			for (int k = 0; k < 4; k++) {
				a[col * 4 + k] /= d;
				r[col * 4 + k] /= d;
			}
			for (int row = 0; row < 4; row++) {
				float f = a[row * 4 + col];
				if (row != col && f != 0) {
					for (int k = 0; k < 4; k++) {
						a[row * 4 + k] -= f * a[col * 4 + k];
						r[row * 4 + k] -= f * r[col * 4 + k];
					}
				}
			}
		}
		m = r;
	}
}
