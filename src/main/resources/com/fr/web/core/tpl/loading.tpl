FR.SessionMgr.define("${sessionID}", {rtype: "${rtype}", sheets: ${sheets}, param: ${param}, browserbg: ${browserbg}});
${rtype_js}
