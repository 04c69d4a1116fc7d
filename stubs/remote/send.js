// Stand-in, not part of Backsound: sends one command to the players connected to the remote
// stand-in (server.js). Usage: node send.js COMMAND [key=value ...], e.g.
//   node send.js skip            node send.js rate rank=1 value=1
//   node send.js move rank=3 value=-2    node send.js genre index=0    node send.js refresh
//   node send.js request id=r1 song="Voltage - Highway Run"    node send.js top name="Top 10 Pop" id=11
// user=NAME limits it to one player; room=N picks the room (default: the player's current one).
const http = require('http');

const [command, ...pairs] = process.argv.slice(2);
if (!command) { console.error('usage: node send.js COMMAND [key=value ...]'); process.exit(2); }
const cmd = { command };
for (const kv of pairs) {
  const i = kv.indexOf('=');
  const v = kv.slice(i + 1);
  cmd[kv.slice(0, i)] = /^-?\d+$/.test(v) ? Number(v) : v;
}
const req = http.request({ host: '127.0.0.1', port: Number(process.env.REMOTE_PORT || 3000), path: '/command', method: 'POST',
  headers: { 'Content-Type': 'application/json' } }, (res) => {
  let body = '';
  res.on('data', (c) => { body += c; });
  res.on('end', () => { console.log(body); process.exit(res.statusCode === 200 ? 0 : 1); });
});
req.on('error', (e) => { console.error(e.message); process.exit(1); });
req.end(JSON.stringify(cmd));
