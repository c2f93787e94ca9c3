#!/usr/bin/env python3
# Writes src/main/res/values/public.xml: each resource that res/ defines keeps the id
# that the committed R.java gives it. Run from the project root after adding resources.
import os, re
RJ = 'src/main/java/shouji/gexing/groups/main/frontend/ui/R.java'
RES = 'src/main/res'
ids, kind = {}, None
for line in open(RJ, encoding='utf-8'):
	m = re.match(r'\s*public static final class (\w+)', line)
	if m:
		kind = m.group(1)
	m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
	if m and kind != 'styleable':
		ids[(kind, m.group(1))] = m.group(2)
defined = set()
for d in os.listdir(RES):
	t = d.split('-')[0]
	for f in os.listdir(os.path.join(RES, d)):
		if t != 'values':
			defined.add((t, f.split('.')[0]))
		elif f != 'public.xml':
			text = open(os.path.join(RES, d, f), encoding='utf-8').read()
			for tag, typ, name in re.findall(r'<(\w+)(?:\s+type="(\w+)")?\s+name="(\w+)"', text):
				t2 = typ or {'string-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
				if tag != 'attr' or typ:
					defined.add((t2, name))
				else:
					defined.add(('attr', name))
	for f in os.listdir(os.path.join(RES, d)):
		if d.startswith('layout') or d.startswith('menu'):
			text = open(os.path.join(RES, d, f), encoding='utf-8').read()
			defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
rows = sorted((v, k) for k, v in ids.items() if k in defined)
with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
	out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
	for v, (t, n) in rows:
		out.write('\t<public type="%s" name="%s" id="%s" />\n' % (t, n, v))
	out.write('</resources>\n')
