package util;

import app.util.Md5Hasher;

/** The name JinliAct uses for Md5Hasher. */
public class Md5 extends Md5Hasher {
}
