#!/usr/bin/env python3
"""Drafts the resources that Java files name and src/main/res lacks, for a person to check:
- a layout for each R.layout.X, holding the views the code looks up in it (findViewById with
  the class it casts to or assigns to), flat in a vertical LinearLayout; views missing from an
  existing layout are added to it;
- a placeholder PNG for each R.drawable.X (one solid colour per name, light enough for text);
- values/ids_TAG.xml for each R.id.X that no layout or values file declares.
Usage: scripts/resgen.py --tag TAG FILE.java... (or @LIST, a file listing one .java path a line)"""
import hashlib, os, re, struct, sys, zlib

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(BASE, 'src', 'main', 'res')
SRC = os.path.join(BASE, 'src', 'main', 'java')
NS = 'xmlns:android="http://schemas.android.com/apk/res/android"'
PLATFORM = {'View': 'View', 'ViewGroup': 'FrameLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView',
            'CompoundButton': 'CheckBox', 'ViewStub': 'FrameLayout', 'SurfaceView': 'SurfaceView',
            'TextureView': 'TextureView', 'WebView': 'WebView'}
TALL = ('ListView', 'GridView', 'RecyclerView', 'WebView', 'ViewPager', 'ScrollView', 'ExpandableListView')


def strip_comments(s):
    return re.sub(r'//[^\n]*|/\*.*?\*/', '', s, flags=re.S)


def view_class(simple, text, package):
    """The tag name for a view class named in a Java file."""
    simple = simple.split('<')[0]
    if '.' in simple:
        return simple
    if simple in PLATFORM:
        return PLATFORM[simple]
    m = re.search(r'import\s+([\w.]+)\.' + re.escape(simple) + r'\s*;', text)
    if m:
        pkg = m.group(1)
        if pkg in ('android.widget', 'android.view', 'android.webkit'):
            return simple
        return pkg + '.' + simple
    if os.path.exists(os.path.join(SRC, *package.split('.'), simple + '.java')):
        return package + '.' + simple
    return simple


def analyse(path):
    text = open(path, encoding='utf-8', errors='replace').read()
    code = strip_comments(text)
    package = (re.search(r'^\s*package\s+([\w.]+)\s*;', code, re.M) or [None, ''])[1]
    layouts = re.findall(r'R\.layout\.(\w+)', code)
    main = re.findall(r'setContentView\(\s*R\.layout\.(\w+)', code)
    holders = {}
    for var, lay in re.findall(r'([\w.]+)\s*=\s*[^;=]*?R\.layout\.(\w+)', code):
        holders[var.split('.')[-1]] = lay
    found = {}
    for m in re.finditer(r'(?:([\w.]+)\s*=\s*)?(?:\(\s*([\w.<>]+)\s*\)\s*)?(?:([\w.()]+)\s*\.\s*)?findViewById\(\s*R\.id\.(\w+)\s*\)', code):
        target, cast, recv, vid = m.groups()
        cls = cast
        if not cls and target:
            name = target.split('.')[-1]
            d = re.search(r'\b([A-Z][\w.]*(?:<[^;=()]*>)?)\s+' + re.escape(name) + r'\s*[;=,)]', code)
            cls = d.group(1) if d else None
        if not cls:
            g = re.search(r'<([A-Z]\w*)>\s*findViewById\(\s*R\.id\.' + vid, code)
            cls = g.group(1) if g else 'View'
        recv_name = (recv or '').split('.')[-1].replace('()', '')
        if recv_name in holders:
            lay = holders[recv_name]
        elif not recv or recv_name in ('this', 'getWindow', 'getActivity', 'activity', 'context', 'mContext'):
            lay = main[0] if main else (layouts[0] if layouts else None)
        else:
            others = [l for l in dict.fromkeys(layouts) if l not in main]
            lay = others[0] if len(others) == 1 else (main[0] if main else (layouts[0] if layouts else None))
        if lay:
            found.setdefault(lay, {}).setdefault(vid, view_class(cls, code, package))
    ids = set(re.findall(r'R\.id\.(\w+)', code))
    drawables = set(re.findall(r'R\.drawable\.(\w+)', code))
    return set(layouts), found, ids, drawables


def colour(name):
    h = hashlib.md5(name.encode()).digest()
    return tuple(150 + b % 90 for b in h[:3])  # light, so dark text stays readable


def png(path, rgb, w=16, h=16):
    raw = b''.join(b'\x00' + bytes(rgb) * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)


def view_xml(vid, cls):
    tall = cls.split('.')[-1] in TALL
    h = '0dp" android:layout_weight="1' if tall else 'wrap_content'
    extra = ''
    if cls.split('.')[-1] in ('Button', 'CheckBox', 'RadioButton', 'ToggleButton'):
        extra = f' android:text="{vid.replace("_", " ")}"'
    return f'    <{cls} android:id="@+id/{vid}" android:layout_width="match_parent" android:layout_height="{h}"{extra} />\n'


def declared_ids():
    ids = set()
    for root, _, files in os.walk(RES):
        for f in files:
            if f.endswith('.xml'):
                t = open(os.path.join(root, f), encoding='utf-8', errors='replace').read()
                ids.update(re.findall(r'@\+id/(\w+)', t))
                ids.update(re.findall(r'<item[^>]*type="id"[^>]*name="(\w+)"', t))
                ids.update(re.findall(r'<item[^>]*name="(\w+)"[^>]*type="id"', t))
    return ids


def main():
    args = sys.argv[1:]
    tag = 'misc'
    if '--tag' in args:
        i = args.index('--tag'); tag = args[i + 1]; del args[i:i + 2]
    files = []
    for a in args:
        if a.startswith('@'):
            files += [os.path.join(SRC, l.strip()) if not l.strip().startswith('src/') else os.path.join(BASE, l.strip())
                      for l in open(a[1:]) if l.strip().endswith('.java')]
        else:
            files.append(a)
    all_layouts, all_found, all_ids, all_drawables = set(), {}, set(), set()
    for f in files:
        if not os.path.exists(f):
            continue
        layouts, found, ids, drawables = analyse(f)
        all_layouts |= layouts; all_ids |= ids; all_drawables |= drawables
        for lay, views in found.items():
            for vid, cls in views.items():
                all_found.setdefault(lay, {}).setdefault(vid, cls)
    os.makedirs(os.path.join(RES, 'layout'), exist_ok=True)
    made = added = 0
    for lay in sorted(all_layouts):
        path = os.path.join(RES, 'layout', lay + '.xml')
        views = all_found.get(lay, {})
        if os.path.exists(path):
            text = open(path, encoding='utf-8').read()
            have = set(re.findall(r'@\+?id/(\w+)', text))
            missing = [v for v in views if v not in have]
            if missing:
                i = text.rindex('</')
                text = text[:i] + ''.join(view_xml(v, views[v]) for v in missing) + text[i:]
                open(path, 'w', encoding='utf-8').write(text)
                added += len(missing)
            continue
        body = ''.join(view_xml(v, c) for v, c in views.items())
        open(path, 'w', encoding='utf-8').write(
            f'<?xml version="1.0" encoding="utf-8"?>\n<LinearLayout {NS}\n    android:layout_width="match_parent"\n'
            f'    android:layout_height="match_parent"\n    android:orientation="vertical">\n{body}</LinearLayout>\n')
        made += 1
    drawn = 0
    have_drawables = set()
    for root, _, fs in os.walk(RES):
        if os.path.basename(root).startswith(('drawable', 'mipmap')):
            have_drawables |= {f.split('.')[0] for f in fs}
    os.makedirs(os.path.join(RES, 'drawable'), exist_ok=True)
    for d in sorted(all_drawables - have_drawables):
        png(os.path.join(RES, 'drawable', d + '.png'), colour(d)); drawn += 1
    missing_ids = sorted(all_ids - declared_ids())
    if missing_ids:
        path = os.path.join(RES, 'values', f'ids_{tag}.xml')
        old = open(path).read() if os.path.exists(path) else '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n</resources>\n'
        i = old.rindex('</resources>')
        old = old[:i] + ''.join(f'    <item type="id" name="{v}" />\n' for v in missing_ids) + old[i:]
        open(path, 'w').write(old)
    print(f'layouts made {made}, views added {added}, drawables {drawn}, ids {len(missing_ids)}')


if __name__ == '__main__':
    main()
