#!/usr/bin/env python3
"""Rewrites the old support-library class names that SmartRefreshLayout's AARs were built with
(io.github.scwang90 2.0.5 refers to android.support.v4/v7/design classes) to their AndroidX
names, as Android's Jetifier does, by editing the class files' constant pools in place. Only the
names in MAP are changed; class files without them are left alone.
Usage: jetify.py DIR...              every .class under each DIR
       jetify.py --jar JAR DIR       the classes of JAR, as unzipped into DIR"""
import os, struct, sys, zipfile

MAP = [  # a name that is a prefix of another comes after it
    ('android/support/design/widget/AppBarLayout', 'com/google/android/material/appbar/AppBarLayout'),
    ('android/support/design/widget/CoordinatorLayout', 'androidx/coordinatorlayout/widget/CoordinatorLayout'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/view/NestedScrollingChildHelper', 'androidx/core/view/NestedScrollingChildHelper'),
    ('android/support/v4/view/NestedScrollingChild', 'androidx/core/view/NestedScrollingChild'),
    ('android/support/v4/view/NestedScrollingParentHelper', 'androidx/core/view/NestedScrollingParentHelper'),
    ('android/support/v4/view/NestedScrollingParent', 'androidx/core/view/NestedScrollingParent'),
    ('android/support/v4/view/ScrollingView', 'androidx/core/view/ScrollingView'),
    ('android/support/v4/view/ViewCompat', 'androidx/core/view/ViewCompat'),
    ('android/support/v4/view/ViewPager', 'androidx/viewpager/widget/ViewPager'),
    ('android/support/v4/widget/NestedScrollView', 'androidx/core/widget/NestedScrollView'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
    ('android/support/annotation/', 'androidx/annotation/'),
]
PAIRS = [(o.encode(), n.encode()) for o, n in MAP] + [(o.replace('/', '.').encode(), n.replace('/', '.').encode()) for o, n in MAP]
# constant pool entry sizes after the tag byte (tag 1, Utf8, is read separately)
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rewrite(data):
    """The class file with the names replaced, or None when it has none of them."""
    out = bytearray(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    pos, i, changed = 10, 1, False
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            s = t = data[pos + 3:pos + 3 + n]
            for old, new in PAIRS:
                t = t.replace(old, new)
            changed |= t != s
            out += b'\x01' + struct.pack('>H', len(t)) + t
            pos += 3 + n
        else:
            out += data[pos:pos + 1 + SIZES[tag]]
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    out += data[pos:]
    return bytes(out) if changed else None


def jetify(path):
    new = rewrite(open(path, 'rb').read())
    if new is not None:
        open(path, 'wb').write(new)


if __name__ == '__main__':
    args = sys.argv[1:]
    if args[:1] == ['--jar']:
        jar, root = args[1], args[2]
        for name in zipfile.ZipFile(jar).namelist():
            if name.endswith('.class') and os.path.isfile(os.path.join(root, name)):
                jetify(os.path.join(root, name))
    else:
        for root in args:
            for d, _, files in os.walk(root):
                for f in files:
                    if f.endswith('.class'):
                        jetify(os.path.join(d, f))
