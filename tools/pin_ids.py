#!/usr/bin/env python3
"""Keeps the first commit's resource ids: writes <out>/values/public.xml pinning every resource that
src/main/res defines to the id the committed R.java (and cn/jalvodor/core/R.java) gives its name,
and declares each pinned view id, as aapt asks before it pins one. Run by the build before aapt."""
import glob, os, re, sys

out = sys.argv[1]
ids = {}
for path in ('src/main/java/cn/ixsario/R.java', 'src/main/java/cn/jalvodor/core/R.java'):
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+)', line)
        if m and kind != 'styleable':
            ids.setdefault((kind, m.group(1)), m.group(2).lower())

defined = set()
for f in glob.glob('src/main/res/*/*'):
    kind = os.path.basename(os.path.dirname(f)).split('-')[0]
    if kind != 'values':
        defined.add((kind, os.path.basename(f).split('.')[0]))
    text = open(f, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
    for m in re.finditer(r'@\+id/(\w+)', text):
        defined.add(('id', m.group(1)))
    if kind == 'values':
        for m in re.finditer(r'<(string-array|integer-array|string|color|dimen|style|array|item|attr)\b([^>]*)>', text):
            name = re.search(r'name="([\w.]+)"', m.group(2))
            typ = re.search(r'type="(\w+)"', m.group(2))
            if name:
                kind2 = {'string-array': 'array', 'integer-array': 'array'}.get(m.group(1), m.group(1))
                if kind2 == 'item':
                    kind2 = typ.group(1) if typ else None
                defined.add((kind2, name.group(1).replace('.', '_')))

pinned = sorted((k, n, v) for (k, n), v in ids.items() if (k, n) in defined)
os.makedirs(out + '/values', exist_ok=True)
with open(out + '/values/public.xml', 'w', encoding='utf-8') as fh:
    fh.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for k, n, v in pinned:
        if k == 'id':
            fh.write('    <item type="id" name="%s" />\n' % n)
    for k, n, v in pinned:
        fh.write('    <public type="%s" name="%s" id="%s" />\n' % (k, n, v))
    fh.write('</resources>\n')
print('pinned %d resource ids' % len(pinned))
