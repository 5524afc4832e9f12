-- run.lua: the game's main script; the engine runs it once, when the GL surface is created.
print("run.lua: starting")

-- Java answers a script later through MEScript.onCallback(name, ...);
-- what this returns goes back to ModScript.doCallback.
function MEScript.onCallback(name, ...)
    local text = { name }
    for i = 1, select("#", ...) do
        text[#text + 1] = tostring((select(i, ...)))
    end
    print("MEScript.onCallback(" .. table.concat(text, ", ") .. ")")
end

print("run.lua: host version " .. tostring(MEScript.call("App.getHostVersion")))
